/*
 * The manager comes from the KolunPlace singleton, and all its queries go through ApiRequest to
 * the one engine started at the top. The listener is registered, sent one arrival, then
 * unregistered.
 */
package example;

import com.transsion.kolun.aiengine.KolunEngine;
import com.transsion.kolun.place.Experience;
import com.transsion.kolun.place.ImportPlaceManager;
import com.transsion.kolun.place.KolunPlace;
import com.transsion.kolun.place.PoiClient;
import com.transsion.kolun.place.StayOption;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays an app's part: starts the engine stand-in on stubs/engine-data.json and prints what the
 * library's main calls return. Run it with mvn -B test -Dtest=PlaceExample.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceExample {
    @Test
    public void run() throws Exception {
        // The engine is kept so the example can send it an arrival later.
        KolunEngine engine = KolunEngine.start(new JSONObject(Files.readString(Paths.get("stubs/engine-data.json"))));
        KolunPlace kolunPlace = KolunPlace.getInstance(RuntimeEnvironment.getApplication());
        ImportPlaceManager manager = kolunPlace.getImportPlaceManager();

        System.out.println("places: " + manager.getPlaceList());
        System.out.println("place near 22.5406, 113.9519: " + manager.getPlace(22.5406, 113.9519, 500));
        System.out.println("place 1: " + manager.getPlaceById(1));
        System.out.println("stay 12: " + manager.getStayById(12));
        // Builds an option for stays within 100 metres of home's coordinates across the whole
        // printed range.
        StayOption nearHome = new StayOption.Builder(22.5431, 113.9345).setDistance(100)
                .setStartTime(1700000000000L).setEndTime(1700090000000L).build();
        System.out.println("stays near home: " + manager.getStayList(nearHome));
        // getStay answers only for type "stay" and getTravel only for "travel", so at least one of
        // the two lookups prints null.
        for (Experience experience : manager.getExperienceList(1700000000000L, 1700090000000L)) {
            System.out.println("experience " + experience + " is stay " + experience.getStay()
                    + ", travel " + experience.getTravel());
        }
        // 1700045000000 lies within the experience whose stay is 12, as the tests expect.
        System.out.println("experience at 1700045000000: " + manager.getExperience(1700045000000L));
        System.out.println("locations: " + manager.getLocationList(1700000000000L, 1700090000000L));

        System.out.println("home poi: " + kolunPlace.getPoiInfo(PoiClient.ofOption("home", 0.5)));
        System.out.println("latest location: " + kolunPlace.getLatestLocation());
        KolunPlace.ArrivalListener listener = (from, lat, lon) ->
                System.out.println("arrived at " + lat + ", " + lon + " from " + from);
        kolunPlace.register(listener);
        // The arrival reaches the listener, which prints it, and unregistering afterwards stops
        // any further events.
        engine.arrive(1700030000000L, 22.5405, 113.952);
        kolunPlace.unregister(listener);
    }
}
