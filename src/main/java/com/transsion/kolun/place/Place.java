package com.transsion.kolun.place;

import com.transsion.kolun.aiengine.common.AIEngineLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Place {
    public final static String TAG = "Place";

    JSONObject jsonObject;
    ImportPlaceManager.ImportPlaceProxy proxy;

    Place(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Returns null for null or empty text, and for text that is not a JSON object.
     */
    public static Place of(String str) {
        if (null == str || str.isEmpty()) {
            return null;
        }
        try {
            return new Place(new JSONObject(str));
        } catch (JSONException e) {
            AIEngineLog.d(TAG, "of " + e);
        }
        return null;
    }

    /**
     * Returns -1 when "id" is absent or is not convertible to a long.
     */
    public long getId() {
        return jsonObject.optLong("id", -1);
    }

    void setProxy(ImportPlaceManager.ImportPlaceProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
