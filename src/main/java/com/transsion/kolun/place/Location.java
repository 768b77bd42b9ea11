package com.transsion.kolun.place;

import org.json.JSONException;
import org.json.JSONObject;

public class Location {
    JSONObject jsonObject;

    Location(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Null text is parsed as "", so it throws as any text that is not a JSON object does.
     */
    public static Location of(String str) throws JSONException {
        if (str == null) {
            str = "";
        }
        return new Location(new JSONObject(str));
    }

    /**
     * Returns -1 when "timestamp" is absent or is not convertible to a long.
     */
    public long getTimestamp() {
        return jsonObject.optLong("timestamp", -1);
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
