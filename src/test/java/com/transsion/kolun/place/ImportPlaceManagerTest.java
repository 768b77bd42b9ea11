package com.transsion.kolun.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.transsion.apiinvoke.invoke.ApiRequest;
import com.transsion.kolun.aiengine.KolunEngine;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportPlaceManagerTest {
    private ImportPlaceManager manager;

    @Before
    public void setUp() throws Exception {
        // Starting the engine registers it under both module names, replacing whatever an earlier
        // test left there.
        KolunEngine.start(new JSONObject(Files.readString(Paths.get("stubs/engine-data.json"))));
        manager = KolunPlace.getInstance(RuntimeEnvironment.getApplication()).getImportPlaceManager();
    }

    /**
     * Reparses each record's toString, which is its JSON text, and collects the long under key;
     * getLong throws when the key is absent.
     */
    private static List<Long> field(List<?> records, String key) throws JSONException {
        List<Long> values = new ArrayList<>();
        for (Object record : records) {
            values.add(new JSONObject(record.toString()).getLong(key));
        }
        return values;
    }

    @Test
    public void getPlaceGivesNearestWithinDistanceAndCachesIt() {
        Place office = manager.getPlace(22.5406, 113.9519, 500);
        assertEquals(2, office.getId());
        assertNull(manager.getPlace(22.60, 114.0, 500));

        // The empty engine can fetch nothing, so the same instance must come from the cache that
        // getPlace filled.
        KolunEngine.start(new JSONObject());
        assertSame(office, manager.getPlaceById(2));
    }

    @Test
    public void getPlaceByIdIsCachedAndNullWhenUnknown() {
        Place home = manager.getPlaceById(1);
        assertEquals("{\"id\":1,\"name\":\"Home\",\"lat\":22.5431,\"lon\":113.9345}", home.toString());
        assertNull(manager.getPlaceById(99));

        KolunEngine.start(new JSONObject());
        assertSame(home, manager.getPlaceById(1));
    }

    @Test
    public void getPlaceListGivesEveryPlace() throws Exception {
        assertEquals(List.of(1L, 2L, 3L), field(manager.getPlaceList(), "id"));

        // A plain Object has no getPlaceList method, so the manager gets null content and is
        // expected to return an empty list.
        ApiRequest.register("KolunLoaderApi", new Object());
        assertEquals(List.of(), manager.getPlaceList());
    }

    @Test
    public void getStayByIdGivesThatStayOrNull() throws Exception {
        // List.of rejects null, so an unknown id here would fail with a NullPointerException
        // rather than an assertion.
        assertEquals(List.of(2L), field(List.of(manager.getStayById(12)), "place_id"));
        assertNull(manager.getStayById(99));
    }

    @Test
    public void getStayListFiltersByDistanceAndTime() throws Exception {
        StayOption nearHome = new StayOption.Builder(22.5431, 113.9345)
                .setDistance(100).setStartTime(1700028000000L).setEndTime(1700070000000L).build();
        // The engine keeps the stays within 100 metres of the point whose time overlaps the range,
        // in the data's order.
        assertEquals(List.of(11L, 13L), field(manager.getStayList(nearHome), "id"));
        assertNull(manager.getStayList(null));
    }

    @Test
    public void getExperienceGivesTheStayOrTravelItIs() throws Exception {
        Experience atOffice = manager.getExperience(1700045000000L);
        assertEquals(List.of(12L), field(List.of(atOffice.getStay()), "id"));
        assertNull(atOffice.getTravel());

        Experience onTheWay = manager.getExperience(1700029000000L);
        assertEquals(List.of(21L), field(List.of(onTheWay.getTravel()), "id"));
        assertNull(onTheWay.getStay());

        assertNull(manager.getExperience(1800000000000L));
    }

    @Test
    public void getExperienceListGivesOverlappingExperiences() throws Exception {
        // Each experience's id is its stay's or its travel's, so travel 21 and stay 12 sit in one
        // list, in record order.
        assertEquals(List.of(21L, 12L, 22L),
                field(manager.getExperienceList(1700029000000L, 1700061000000L), "id"));
    }

    @Test
    public void getLocationListGivesLocationsInRangeAndCachesThem() throws Exception {
        List<Location> locations = manager.getLocationList(1700029000000L, 1700062000000L);
        // Both ends of the range are included, because the engine compares timestamps with <=.
        assertEquals(List.of(1700029000000L, 1700045000000L, 1700062000000L),
                field(locations, "timestamp"));

        KolunEngine.start(new JSONObject());
        assertEquals(List.of(1700029000000L, 1700045000000L),
                field(manager.getLocationList(1700029000000L, 1700045000000L), "timestamp"));

        ApiRequest.register("KolunLoaderApi", new Object());
        assertEquals(List.of(), manager.getLocationList(1700000000000L, 1700090000000L));
    }
}
