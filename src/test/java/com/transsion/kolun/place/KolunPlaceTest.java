package com.transsion.kolun.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.transsion.apiinvoke.invoke.ApiRequest;
import com.transsion.kolun.aiengine.KolunEngine;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KolunPlaceTest {
    private KolunEngine engine;
    private KolunPlace kolunPlace;
    /**
     * Both listeners add to this list, in the order the events arrive.
     */
    private final List<String> heard = new ArrayList<>();
    private final KolunPlace.ArrivalListener arrivals =
            (from, lat, lon) -> heard.add("arrival " + from + " " + lat + ", " + lon);
    private final KolunPlace.DepartureListener departures =
            (at, lat, lon) -> heard.add("departure " + at + " " + lat + ", " + lon);

    @Before
    public void setUp() throws Exception {
        engine = KolunEngine.start(new JSONObject(Files.readString(Paths.get("stubs/engine-data.json"))));
        kolunPlace = KolunPlace.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void getPoiInfoGivesFirstPoiOfTypeWithEnoughPrecision() {
        PoiClient.PoiInfo home = kolunPlace.getPoiInfo(PoiClient.ofOption("home", 0.5));
        assertTrue(home.isHome());
        assertEquals(1700000000000L, home.getTime());
        // The engine takes the first home poi whose precision is at least the asked one, and none
        // reaches 0.95.
        assertNull(kolunPlace.getPoiInfo(PoiClient.ofOption("home", 0.95)));
        assertNull(kolunPlace.getPoiInfo(PoiClient.ofOption("school", 0.1)));
    }

    @Test
    public void getLatestLocationGivesNewestOrNull() throws Exception {
        assertEquals(1700080000000L, kolunPlace.getLatestLocation().getLong("timestamp"));
        KolunEngine.start(new JSONObject());
        assertNull(kolunPlace.getLatestLocation());
    }

    @Test
    public void debugInnerGivesEngineAnswer() {
        // The engine adds each param's records: "pois" gives the two pois, while "unknown" names
        // no list and adds nothing.
        assertEquals(2, kolunPlace.debugInner(List.of("pois", "unknown")).size());
    }

    @Test
    public void listenersHearEventsUntilUnregistered() throws Exception {
        assertTrue(kolunPlace.register(arrivals));
        assertTrue(kolunPlace.register(departures));
        engine.arrive(1700030000000L, 22.5405, 113.952);
        engine.depart(1700060000000L, 22.5405, 113.952);
        assertTrue(kolunPlace.unregister(arrivals));
        assertTrue(kolunPlace.unregister(departures));
        // These two events come after unregistering and must not reach the listeners, so heard
        // keeps only the first two.
        engine.arrive(1700065000000L, 22.5431, 113.9345);
        engine.depart(1700090000000L, 22.5431, 113.9345);

        assertEquals(List.of("arrival 1700030000000 22.5405, 113.952",
                "departure 1700060000000 22.5405, 113.952"), heard);
    }

    @Test
    public void listenerRegisteredTwiceHearsOnce() throws Exception {
        assertTrue(kolunPlace.register(arrivals));
        // A second register of the same listener is expected to succeed, yet the listener must not
        // hear each event twice.
        assertTrue(kolunPlace.register(arrivals));
        engine.arrive(1700030000000L, 22.5405, 113.952);
        kolunPlace.unregister(arrivals);

        assertEquals(1, heard.size());
    }

    @Test
    public void registerFailsWhenNothingAnswersAndIsTriedAgain() throws Exception {
        // A plain Object has no register method, so the call gets null content and register is
        // expected to return false.
        ApiRequest.register("KolunPlace", new Object());
        assertFalse(kolunPlace.register(arrivals));

        // Restarting serves a new engine under both names, and the listener that failed before is
        // expected to register with it.
        KolunEngine restarted = KolunEngine.start(new JSONObject());
        assertTrue(kolunPlace.register(arrivals));
        restarted.arrive(1700030000000L, 22.5405, 113.952);
        kolunPlace.unregister(arrivals);

        assertEquals(1, heard.size());
    }
}
