/*
 * Checks that LatLon parses "lat, lon" text and rejects text with one part, non-numbers or
 * nothing. It also checks that LatLon survives a Parcel round trip.
 */
package com.transsion.kolun.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatLonTest {
    @Test
    public void parsesTextAndRejectsBadText() {
        LatLon latLon = LatLon.of("22.5, 113.9");
        // A delta of 0 asks for exact equality.
        assertEquals(22.5, latLon.mLat, 0);
        assertEquals(113.9, latLon.mLon, 0);
        assertNull(LatLon.of("22.5"));
        assertNull(LatLon.of("north, east"));
        assertNull(LatLon.of(""));
    }

    @Test
    public void survivesParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        LatLon.of(22.5, 113.9).writeToParcel(parcel, 0);
        // Rewinding to the start lets CREATOR read back what writeToParcel wrote.
        parcel.setDataPosition(0);
        LatLon copy = LatLon.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("22.5, 113.9", copy.toString());
    }
}
