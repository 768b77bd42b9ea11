/*
 * Stand-in for the phone's place engine service, which can't be had here. It serves, through
 * ApiRequest, the "KolunLoaderApi" and "KolunPlace" modules, computing each answer from the
 * request and the records it was started on: {"places":[],"stays":[],"travels":[],
 * "experiences":[],"locations":[],"pois":[]}. A record not found answers null.
 */
package com.transsion.kolun.aiengine;

import com.transsion.apiinvoke.invoke.ApiRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KolunEngine {
    private static final double EARTH_RADIUS_METRES = 6371000;

    private final JSONObject mData;
    private final Set<Object> mCallbacks = new LinkedHashSet<>();

    private KolunEngine(JSONObject data) {
        mData = data;
    }

    /** Builds the engine on data and serves it under both module names. */
    public static KolunEngine start(JSONObject data) {
        KolunEngine engine = new KolunEngine(data);
        ApiRequest.register("KolunLoaderApi", engine);
        ApiRequest.register("KolunPlace", engine);
        return engine;
    }

    /** By "id" for type "byId"; for "byLatLon", the nearest place within "distance" metres. */
    public String getPlace(String request) throws JSONException {
        JSONObject json = new JSONObject(request);
        if (!"byLatLon".equals(json.getString("type"))) {
            return byId("places", json);
        }
        JSONObject nearest = null;
        double nearestDistance = json.getDouble("distance");
        for (JSONObject place : records("places")) {
            double distance = distance(json, place);
            if (distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = place;
            }
        }
        return null == nearest ? null : nearest.toString();
    }

    public List<String> getPlaceList() {
        return texts("places", place -> true);
    }

    public String getStay(String request) throws JSONException {
        return byId("stays", new JSONObject(request));
    }

    /** The stays within the option's distance of its lat/lon whose time overlaps its range. */
    public List<String> getStayList(String option) throws JSONException {
        JSONObject json = new JSONObject(option);
        double within = json.getDouble("distance");
        long start = json.getLong("start_time");
        long end = json.getLong("end_time");
        return texts("stays", stay -> distance(json, stay) <= within && overlaps(stay, start, end));
    }

    public String getTravel(String request) throws JSONException {
        return byId("travels", new JSONObject(request));
    }

    /** The first experience whose time covers "timestamp". */
    public String getExperience(String request) throws JSONException {
        long time = new JSONObject(request).getLong("timestamp");
        return first(texts("experiences", experience -> overlaps(experience, time, time)));
    }

    public List<String> getExperienceList(String request) throws JSONException {
        JSONObject json = new JSONObject(request);
        long start = json.getLong("startTime");
        long end = json.getLong("endTime");
        return texts("experiences", experience -> overlaps(experience, start, end));
    }

    public List<String> getLocationList(String request) throws JSONException {
        JSONObject json = new JSONObject(request);
        long start = json.getLong("startTime");
        long end = json.getLong("endTime");
        return texts("locations", location -> start <= location.optLong("timestamp")
                && location.optLong("timestamp") <= end);
    }

    /** The first poi of the asked "poi_type" whose precision is at least the asked one. */
    public String getPoiInfo(String options) throws JSONException {
        JSONObject json = new JSONObject(options);
        String type = json.getString("poi_type");
        double precision = json.getDouble("precision");
        return first(texts("pois", poi -> type.equals(poi.optString("poi_type"))
                && poi.optDouble("precision") >= precision));
    }

    /** The location with the newest "timestamp". */
    public String getLatestLocation() {
        JSONObject latest = null;
        for (JSONObject location : records("locations")) {
            if (null == latest || location.optLong("timestamp") > latest.optLong("timestamp")) {
                latest = location;
            }
        }
        return null == latest ? null : latest.toString();
    }

    /** For each param that names a list of the data, its records' texts. */
    public List<String> debugInner(List<String> params) {
        List<String> answer = new ArrayList<>();
        for (String param : params) {
            answer.addAll(texts(param, record -> true));
        }
        return answer;
    }

    public boolean register(Object callback) {
        mCallbacks.add(callback);
        return true;
    }

    public boolean unregister(Object callback) {
        mCallbacks.remove(callback);
        return true;
    }

    /** The device's part: tells each registered callback of an arrival. */
    public void arrive(long from, double lat, double lon) throws ReflectiveOperationException {
        tell("onArrivalDetected", from, lat, lon);
    }

    /** The device's part: tells each registered callback of a departure. */
    public void depart(long at, double lat, double lon) throws ReflectiveOperationException {
        tell("onDepartureDetected", at, lat, lon);
    }

    private void tell(String event, long time, double lat, double lon)
            throws ReflectiveOperationException {
        for (Object callback : new ArrayList<>(mCallbacks)) {
            Method method = callback.getClass()
                    .getMethod(event, long.class, double.class, double.class);
            method.setAccessible(true);
            method.invoke(callback, time, lat, lon);
        }
    }

    private static String first(List<String> texts) {
        return texts.isEmpty() ? null : texts.get(0);
    }

    private List<JSONObject> records(String list) {
        List<JSONObject> records = new ArrayList<>();
        JSONArray array = mData.optJSONArray(list);
        for (int i = 0; null != array && i < array.length(); i++) {
            records.add(array.optJSONObject(i));
        }
        return records;
    }

    private List<String> texts(String list, Predicate<JSONObject> filter) {
        List<String> texts = new ArrayList<>();
        for (JSONObject record : records(list)) {
            if (filter.test(record)) {
                texts.add(record.toString());
            }
        }
        return texts;
    }

    private String byId(String list, JSONObject request) throws JSONException {
        long id = request.getLong("id");
        return first(texts(list, record -> record.optLong("id") == id));
    }

    private static boolean overlaps(JSONObject record, long start, long end) {
        return record.optLong("start_time") <= end && start <= record.optLong("end_time");
    }

    /** Haversine distance in metres between two objects' "lat" and "lon". */
    private static double distance(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians(a.optDouble("lat"));
        double lat2 = Math.toRadians(b.optDouble("lat"));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.optDouble("lon") - a.optDouble("lon"));
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }
}
