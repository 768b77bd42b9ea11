/*
 * Holds a stay query made of a center point, a distance and a start/end time window, built through
 * Builder. toJson writes the keys lat, lon, distance, start_time and end_time. toExpr turns that
 * JSON into the text that ImportPlaceManager.getStayList sends as its request parameter.
 */
package com.transsion.kolun.place;

import com.transsion.kolun.aiengine.common.AIEngineLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StayOption {
    public final static String TAG = "StayOptionA";
    private double mLat;
    private double mLon;

    private double mDistance;
    private long mStartTime;
    private long mEndTime;

    /**
     * Returns null if any put fails; a NaN or infinite value makes put throw.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lat", mLat);
            jsonObject.put("lon", mLon);

            jsonObject.put("distance", mDistance);

            jsonObject.put("start_time", mStartTime);
            jsonObject.put("end_time", mEndTime);

            return jsonObject;
        } catch (JSONException e) {
            AIEngineLog.d(TAG, "toJSon " + e);
        }
        return null;
    }

    public String toExpr() {
        JSONObject object = toJson();

        if (null != object) {
            return object.toString();
        }

        // An empty string stands for a failed encoding and is what getStayList then sends.
        return "";
    }

    private StayOption(double lat, double lon) {
        mLat = lat;
        mLon = lon;
    }

    public static class Builder {
        private double lat;
        private double lon;

        /**
         * The builder holds distance as a long, but the option stores it as a double, so
         * fractional distances cannot be set. Any field left unset stays 0.
         */
        private long distance;
        private long startTime;
        private long endTime;

        public Builder(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public Builder setDistance(long distance) {
            this.distance = distance;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * Each call creates an independent option from the builder's current values, so one
         * builder can produce several options.
         */
        public StayOption build() {
            StayOption stayOption = new StayOption(lat, lon);
            stayOption.mDistance = distance;

            stayOption.mStartTime = startTime;
            stayOption.mEndTime = endTime;

            return stayOption;
        }
    }
}
