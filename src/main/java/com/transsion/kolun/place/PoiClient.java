/*
 * Builds the request text for a POI lookup and wraps the JSON reply. PoiOptions writes its type
 * and precision under the poi_type and precision keys. ofInfo parses the reply string into a
 * PoiInfo, whose getters read the time and home fields with fallbacks. KolunPlace.getPoiInfo sends
 * options.toString() and passes the reply to ofInfo.
 */
package com.transsion.kolun.place;

import com.transsion.kolun.aiengine.common.AIEngineLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiClient {
    public final static String TAG = "PoiClient";

    public final static String POI_TYPE = "poi_type";
    public final static String PRECISION = "precision";

    // 返回类，内部成员有POI点信息
    public static class PoiInfo {
        JSONObject jsonObject;
        String name;
        String poiType;
        PoiInfo(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        public String toString() {
            // 编码为string，然后返回
            return jsonObject.toString();
        }

        /**
         * Returns -1 when time is absent or cannot be read as a long, so a stored -1 cannot be
         * told apart from a missing value.
         */
        public long getTime() {
            if (jsonObject.has("time")) {
                try {
                    return jsonObject.getLong("time");
                } catch (JSONException e) {
                    AIEngineLog.d(TAG, "isHome " + e);
                }
            }
            return -1;
        }

        /**
         * Returns false when home is missing or not convertible to a boolean, the same as a stored
         * false.
         */
        public boolean isHome() {
            if (jsonObject.has("home")) {
                try {
                    return jsonObject.getBoolean("home");
                } catch (JSONException e) {
                    AIEngineLog.d(TAG, "isHome " + e);
                }
            }
            return false;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    // Client用的配置类
    public static class PoiOptions {
        String poiType;
        double precision;

        /**
         * The constructor is package-private; code outside the package builds options through
         * ofOption.
         */
        PoiOptions(String type, double precision) {
            poiType = type;
            this.precision = precision;
        }

        @Override
        public String toString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(POI_TYPE, poiType);
                jsonObject.put(PRECISION, precision);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    // 解析返回的json, 转为PoiInfo
    public static PoiInfo ofInfo(String str) throws JSONException {
        // A null reply becomes an empty string, which new JSONObject rejects. Callers therefore
        // get a JSONException rather than a NullPointerException.
        if (str == null) {
            str = "";
        }
        JSONObject jsonObject = new JSONObject(str);
        return new PoiInfo(jsonObject);
    }

    public static PoiOptions ofOption(String poiType, double precision) {
        return new PoiOptions(poiType, precision);
    }
}
