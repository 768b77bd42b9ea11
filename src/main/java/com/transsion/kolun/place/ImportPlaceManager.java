/*
 * Fetches places, stays, travels, experiences and locations from the KolunLoaderApi module through
 * ApiRequest and turns each returned JSON string into a model object. Most lookups go from the
 * outer manager to its one ImportPlaceProxy. The proxy memoizes places, stays and travels by id
 * and locations by timestamp, and links each object it hands out back to itself through setProxy.
 * Each request sends one JSON parameter that names a lookup type (byId, byLatLon or byTime) and
 * its arguments. getPlaceList and getStayList call the module directly from the manager. A
 * JSONException is logged and never propagates.
 */
package com.transsion.kolun.place;

import android.content.Context;

import com.transsion.apiinvoke.invoke.ApiRequest;
import com.transsion.apiinvoke.invoke.ApiResponse;
import com.transsion.kolun.aiengine.common.AIEngineLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is package-private. KolunPlace.getImportPlaceManager builds a new manager on
 * every call, so managers do not share caches.
 */
public class ImportPlaceManager {
    private final static String TAG = "ImportPlaceManager";
    private final static String MODULE_NAME = "KolunPlace";

    /** Caches places, stays, travels and locations loaded through KolunLoaderApi.
     *
     */
    class ImportPlaceProxy {
        public ImportPlaceProxy() {

            mPlaces = new HashMap<>();
            mStays = new HashMap<>();
            mTravels = new HashMap<>();
            // A TreeMap keyed by timestamp lets getLocationList answer range queries with
            // ceilingKey, higherKey and subMap. The other caches need only exact-key lookups.
            mLocations = new TreeMap<>();
        }

        private Map<Long, Place> mPlaces;
        private Map<Long, Stay> mStays;
        private Map<Long, Travel> mTravels;
        private TreeMap<Long, Location> mLocations;
        /**
         * A cache hit returns without any request. On a miss, getPlace is called with type byId
         * and the parsed place is cached under the requested id. A null parse result is not
         * cached, so the next call for the same id asks the module again.
         */
        public Place getPlaceById(long id) {
            if (mPlaces.containsKey(id)) {
                return mPlaces.get(id);
            }

            Place place = null;
            try {
                JSONObject json = new JSONObject();
                json.put("type", "byId");
                json.put("id", id);

                ApiRequest request = new ApiRequest.Builder()
                        .apiName("KolunLoaderApi") // 模块名字
                        .apiMethod("getPlace") // 模块里提供的方法名
                        .addParameter(json.toString())
                        .build();
                ApiResponse response = request.invoke();
                String ret = (String) response.content();

                place = Place.of(ret);
            } catch (JSONException e) {
                AIEngineLog.d(TAG, "getPlaceById exception " + e);
            }

            if (null != place) {
                addPlace(id, place);
            }

            return place;
        }

        /**
         * Always sends a request, because the place cache is keyed by id and not by position. A
         * found place is cached under its own getId(), so a later getPlaceById for that id is a
         * cache hit.
         */
        public Place getPlaceByLatLon(double lat, double lon, long distance) {
            Place place = null;
            try {
                JSONObject json = new JSONObject();
                json.put("type", "byLatLon");
                json.put("lat", lat);
                json.put("lon", lon);
                json.put("distance", distance);

                ApiRequest request = new ApiRequest.Builder()
                        .apiName("KolunLoaderApi") // 模块名字
                        .apiMethod("getPlace") // 模块里提供的方法名
                        .addParameter(json.toString())
                        .build();
                ApiResponse response = request.invoke();
                String ret = (String) response.content();

                place = Place.of(ret);
                if (null != place) {
                    addPlace(place.getId(), place);
                }
            } catch (JSONException e) {
                AIEngineLog.d(TAG, "getPlaceByLatLon exception " + e);
            }

            return place;
        }

        /**
         * Caching and linking happen together, so each cached place is tied to this proxy. A later
         * put for the same id replaces the earlier object.
         */
        private void addPlace(long id, Place place) {
            mPlaces.put(id, place);
            place.setProxy(this);
        }

        private void addStay(long id, Stay stay) {
            mStays.put(id, stay);
            stay.setProxy(this);
        }

        private void addTravel(long id, Travel travel) {
            mTravels.put(id, travel);
            travel.setProxy(this);
        }

        /**
         * Follows the same cache-then-request flow as getPlaceById, against getStay. The parsed
         * stay is cached under the requested id as returned.
         */
        public Stay getStayById(long id) {
            if (mStays.containsKey(id)) {
                return mStays.get(id);
            }

            Stay stay = null;

            try {
                JSONObject json = new JSONObject();
                json.put("type", "byId");
                json.put("id", id);

                ApiRequest request = new ApiRequest.Builder()
                        .apiName("KolunLoaderApi") // 模块名字
                        .apiMethod("getStay") // 模块里提供的方法名
                        .addParameter(json.toString())
                        .build();
                ApiResponse response = request.invoke();
                String ret = (String) response.content();

                stay = Stay.of(ret);
                addStay(id, stay);
            } catch (JSONException e) {
                AIEngineLog.d(TAG, "getStayById exception " + e);

            }
            return stay;
        }

        /**
         * Follows the same flow against getTravel. addTravel is called from here alone, so this is
         * the only way travels enter the cache.
         */
        public Travel getTravelById(long id) {
            if (mTravels.containsKey(id)) {
                return mTravels.get(id);
            }
            Travel travel = null;

            try {
                JSONObject json = new JSONObject();
                json.put("type", "byId");
                json.put("id", id);

                ApiRequest request = new ApiRequest.Builder()
                        .apiName("KolunLoaderApi") // 模块名字
                        .apiMethod("getTravel") // 模块里提供的方法名
                        .addParameter(json.toString())
                        .build();
                ApiResponse response = request.invoke();
                String ret = (String) response.content();

                travel = Travel.of(ret);
                addTravel(id, travel);
            } catch (JSONException e) {
                AIEngineLog.d(TAG, "getTravelById exception " + e);
            }
            return travel;
        }

        /**
         * Experiences are never cached, so every call sends a byTime request with a single
         * timestamp. Null content returns null at once. A parsed experience is linked to this
         * proxy before it is returned.
         */
        public Experience getExperienceByTime(long time) {
            Experience experience = null;

            try {
                JSONObject json = new JSONObject();
                json.put("type", "byTime");
                json.put("timestamp", time);

                ApiRequest request = new ApiRequest.Builder()
                        .apiName("KolunLoaderApi") // 模块名字
                        .apiMethod("getExperience") // 模块里提供的方法名
                        .addParameter(json.toString())
                        .build();
                ApiResponse response = request.invoke();
                String ret = (String) response.content();

                if (null == ret) {
                    return null;
                }

                experience = Experience.of(ret);
                if (null != experience) {
                    experience.setProxy(this);
                }

            } catch (JSONException e) {
                AIEngineLog.d(TAG, "getExperienceByTime exception " + e);

            }
            return experience;
        }

        /**
         * Returns null when the module sends no list. Otherwise it returns a list in which entries
         * whose Experience.of result is null are skipped and the rest keep their order. Each
         * result is linked to this proxy but not cached.
         */
        public List<Experience> getExperienceList(long startTime, long endTime) {
            List<Experience> experiences = new ArrayList<>();
            List<String> retList;
            try {
                JSONObject json = new JSONObject();
                json.put("type", "byTime");
                json.put("startTime", startTime);
                json.put("endTime", endTime);

                ApiRequest request = new ApiRequest.Builder()
                        .apiName("KolunLoaderApi") // 模块名字
                        .apiMethod("getExperienceList") // 模块里提供的方法名
                        .addParameter(json.toString())
                        .build();
                ApiResponse response = request.invoke();
                // This cast to List<String> is unchecked. Element types are checked only when the
                // loop reads each entry.
                retList = (List<String>) response.content();

                if (null == retList) {
                    return null;
                }

                for (String ret : retList) {
                    AIEngineLog.d(TAG, "EXPERIENCE INFO " + ret);
                    Experience experience = Experience.of(ret);
                    if (null == experience) {
                        continue;
                    }
                    experience.setProxy(this);
                    experiences.add(experience);
                }
            } catch (JSONException e) {
                AIEngineLog.d(TAG, "getExperienceList exception " + e);
            }
            return experiences;
        }

        /**
         * The cache is used only when it holds a key at or after startTime and another key after
         * endTime. If endTime is Long.MAX_VALUE, higherKey is null and the cache is never read, so
         * endTime + 1 cannot wrap. startTime must not exceed endTime + 1, or subMap throws
         * IllegalArgumentException. Null content returns an empty list.
         */
        public List<Location> getLocationList(long startTime, long endTime) {
            // 先从本地内存中读取，如果存在，返回
            if (null != mLocations.ceilingKey(startTime)
                    && null != mLocations.higherKey(endTime)) {
                // endTime + 1 turns the exclusive upper bound into one that includes a location
                // stamped exactly at endTime. Example: cached keys 100, 150, 200 and 300 with
                // range 100..200 yield 100, 150 and 200, and key 300 is what satisfies the
                // higherKey check.
                SortedMap<Long, Location> map = mLocations.subMap(startTime, endTime + 1);
                // An empty slice means the cache has keys on both sides of the range but none
                // inside it. In that case the module is asked instead.
                if (!map.isEmpty()) {
                    return new ArrayList<>(map.values());
                }
            }

            // 否则通过接口读取，然后将其加入到内存缓存中。
            List<Location> locationList = new ArrayList<>();
            try {
                JSONObject json = new JSONObject();
                json.put("type", "byTime");
                json.put("startTime", startTime);
                json.put("endTime", endTime);

                ApiRequest request = new ApiRequest.Builder()
                        .apiName("KolunLoaderApi") // 模块名字
                        .apiMethod("getLocationList") // 模块里提供的方法名
                        .addParameter(json.toString())
                        .build();
                ApiResponse response = request.invoke();
                List<String> retList = (List<String>) response.content();
                if (null == retList) {
                    // This early return skips addLocationList, so nothing is cached when the
                    // module sends no list.
                    return locationList;
                }

                for (String ret : retList) {
                    Location location = Location.of(ret);
                    locationList.add(location);
                }

            } catch (JSONException e) {
                AIEngineLog.d(TAG, "getLocationList exception " + e);
            }
            // Also runs after a JSONException, so any entries parsed before the failure are still
            // cached.
            addLocationList(locationList);
            return locationList;
        }

        private void addLocationList(List<Location> locations) {
            for (Location loc : locations) {
                // Keyed by timestamp, so when two locations share a timestamp only the later one
                // in the list stays cached.
                mLocations.put(loc.getTimestamp(), loc);
            }
        }
    }

    private String mPackageName;

    private ImportPlaceProxy mProxy;

    private Context mContext;
    ImportPlaceManager(Context context) {
        mPackageName = context.getPackageName();
        mProxy = new ImportPlaceProxy();
        mContext = context;

    }

    /**
     * Goes through the proxy, so the found place is also cached under its id for getPlaceById.
     */
    public Place getPlace(double lat, double lon, long distance) {
        return mProxy.getPlaceByLatLon( lat,  lon,  distance);
    }

    public Place getPlaceById(long placeId) {
        return mProxy.getPlaceById(placeId);
    }

    public Stay getStayById(long stayId) {
        return mProxy.getStayById(stayId);
    }

    public Experience getExperience(long time) {
        return mProxy.getExperienceByTime(time);
    }

    public List<Experience> getExperienceList(long startTime, long endTime) {
        return mProxy.getExperienceList(startTime, endTime);
    }

    /**
     * Places are built straight from JSON and linked to the proxy but not added to its place
     * cache. Null content or any JSONException returns an empty list.
     */
    public List<Place> getPlaceList() {
        List<Place> placeList;
        try {
            ApiRequest request = new ApiRequest.Builder()
                    .apiName("KolunLoaderApi") // 模块名字
                    .apiMethod("getPlaceList") // 模块里提供的方法名
                    .build();
            ApiResponse response = request.invoke();

            List<String> placeInfoList = (List<String>) response.content();
            if (null == placeInfoList) {
                return new ArrayList<>();
            }
            AIEngineLog.d(TAG, "getPlaceList " + placeInfoList.size());

            placeList = new ArrayList<>();
            for (String placeInfo : placeInfoList) {
                // One malformed entry throws here and discards the places already built in this
                // call.
                JSONObject jsonObject = new JSONObject(placeInfo);
                Place place = new Place(jsonObject);
                place.setProxy(mProxy);
                placeList.add(place);
            }

            return placeList;
        } catch (JSONException e) {
            AIEngineLog.d(TAG, "getPlaceList EXCEPTION " + e);
        }
        return new ArrayList<>();
    }

    /**
     * A null option returns null, unlike the empty list returned for null content. The option's
     * toExpr text is the only parameter sent. Stays built here are neither cached nor linked to
     * the proxy, unlike those from getStayById.
     */
    public List<Stay> getStayList(StayOption stayOption) {
        if (null == stayOption) {
            return null;
        }
        // If the option could not be encoded, toExpr gives an empty string, and that string is
        // still sent.
        String params = stayOption.toExpr();
        List<Stay> ret = new ArrayList<>();

        try {
            ApiRequest request = new ApiRequest.Builder()
                    .apiName("KolunLoaderApi") // 模块名字
                    .apiMethod("getStayList") // 模块里提供的方法名
                    .addParameter(params)
                    .build();
            ApiResponse response = request.invoke();

            List<String> stayInfoList = (List<String>) response.content();
            AIEngineLog.d(TAG, "stayInfoList " + stayInfoList);

            if (null == stayInfoList) {
                return new ArrayList<>();
            }

            for (String stayInfo : stayInfoList) {
                Stay stay = Stay.of(stayInfo);
                ret.add(stay);
            }

        } catch (JSONException e) {
            AIEngineLog.d(TAG, "getStayList exception " + e);

        }
        return ret;
    }

    public List<Location> getLocationList(long startTime, long endTime) {
        return mProxy.getLocationList(startTime, endTime);
    }

}
