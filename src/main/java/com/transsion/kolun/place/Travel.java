package com.transsion.kolun.place;

import org.json.JSONException;
import org.json.JSONObject;

public class Travel {
    JSONObject jsonObject;
    ImportPlaceManager.ImportPlaceProxy proxy;

    Travel(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Null text is parsed as "", so it throws as any text that is not a JSON object does.
     */
    public static Travel of(String str) throws JSONException {
        if (str == null) {
            str = "";
        }
        return new Travel(new JSONObject(str));
    }

    void setProxy(ImportPlaceManager.ImportPlaceProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
