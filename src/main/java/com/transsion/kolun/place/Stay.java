package com.transsion.kolun.place;

import org.json.JSONException;
import org.json.JSONObject;

public class Stay {
    JSONObject jsonObject;
    ImportPlaceManager.ImportPlaceProxy proxy;

    Stay(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Null text is parsed as "", so it throws as any text that is not a JSON object does.
     */
    public static Stay of(String str) throws JSONException {
        if (str == null) {
            str = "";
        }
        return new Stay(new JSONObject(str));
    }

    void setProxy(ImportPlaceManager.ImportPlaceProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
