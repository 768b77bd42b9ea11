/*
 * Immutable latitude/longitude pair that can travel through a Parcel. It is built from two
 * doubles, copied from another pair, or parsed from text such as "22.32, 113.23". Parcel writing
 * and reading both put latitude before longitude. toString emits the same comma-plus-space form
 * that of(String) reads back.
 */
package com.transsion.kolun.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.transsion.kolun.aiengine.common.AIEngineLog;

public class LatLon implements Parcelable {
    private static final String TAG = "LatLon-place";


    // latitude, 纬度
    public final double mLat;

    // longitude. 经度
    public final double mLon;

    public LatLon(double lat, double lon) {
        mLat = lat;
        mLon = lon;
    }

    public static LatLon of(double lat, double lon) {
        return new LatLon(lat, lon);
    }

    public static LatLon of(LatLon latLon) {
        return new LatLon(latLon.mLat, latLon.mLon);
    }

    protected LatLon(Parcel in) {
        // The read order must match writeToParcel: latitude, then longitude.
        mLat = in.readDouble();
        mLon = in.readDouble();
    }

    public static final Creator<LatLon> CREATOR = new Creator<LatLon>() {
        @Override
        public LatLon createFromParcel(Parcel in) {
            return new LatLon(in);
        }

        @Override
        public LatLon[] newArray(int size) {
            return new LatLon[size];
        }
    };

    /**
     *  parse str to lat_long,
     *  input string like "22.32, 113.23"
     */
    public static LatLon of(String latlon) {
        // Null or empty input returns null without logging. A missing comma (index out of bounds)
        // or a non-numeric part is logged and returns null. Parts after the second are ignored, so
        // "1, 2, 3" gives 1, 2.
        if (null == latlon || latlon.isEmpty()) {
            return null;
        }

        try {
            String[] parts = latlon.split(",");
            double lat = Double.parseDouble(parts[0].trim());
            double lon = Double.parseDouble(parts[1].trim());
            return of(lat ,lon);
        } catch (Exception e){
            AIEngineLog.d(TAG, " lat of e " + e);
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLat);
        dest.writeDouble(mLon);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mLat).append(", ").append(mLon);

        return stringBuilder.toString();
    }
}
