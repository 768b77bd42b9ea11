package com.transsion.kolun.place;

import com.transsion.kolun.aiengine.common.AIEngineLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stay or a travel, told by "type"; "id" is the stay's or the travel's.
 */
public class Experience {
    public final static String TAG = "Experience";

    JSONObject jsonObject;
    ImportPlaceManager.ImportPlaceProxy proxy;

    Experience(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Returns null for null or empty text, and for text that is not a JSON object.
     */
    public static Experience of(String str) {
        if (null == str || str.isEmpty()) {
            return null;
        }
        try {
            return new Experience(new JSONObject(str));
        } catch (JSONException e) {
            AIEngineLog.d(TAG, "of " + e);
        }
        return null;
    }

    void setProxy(ImportPlaceManager.ImportPlaceProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * The stay this experience is, through the proxy; null when it is a travel.
     */
    public Stay getStay() {
        if ("stay".equals(jsonObject.optString("type"))) {
            return proxy.getStayById(jsonObject.optLong("id"));
        }
        return null;
    }

    /**
     * The travel this experience is, through the proxy; null when it is a stay.
     */
    public Travel getTravel() {
        if ("travel".equals(jsonObject.optString("type"))) {
            return proxy.getTravelById(jsonObject.optLong("id"));
        }
        return null;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
