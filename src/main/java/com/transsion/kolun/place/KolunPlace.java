/*
 * Singleton entry point that sends requests to the KolunPlace module through ApiRequest for POI
 * and latest-location lookups, a debug passthrough, and arrival and departure listeners. Every
 * request goes through the private invoke helper. Listeners of both kinds live in one
 * CallbackProxy, and that proxy object is what gets passed to the module's register and unregister
 * methods. Place data lookups are handed to a new ImportPlaceManager on each getImportPlaceManager
 * call.
 */
package com.transsion.kolun.place;

import android.content.Context;
import android.os.RemoteException;

import com.transsion.apiinvoke.invoke.ApiRequest;
import com.transsion.kolun.aiengine.common.AIEngineLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KolunPlace {
    private static final String TAG = "KolunPlace";
    private final static String NOT_SUPPORTED = "this device don't support kolun location ";
    private final static String MODULE_NAME = "KolunPlace";
    private final Context mContext;

    private final CallbackProxy mCallback = new CallbackProxy();
    private static volatile KolunPlace sInstance;

    private KolunPlace(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Later calls ignore
     * their context argument and return the first instance, which keeps only the application
     * context.
     */
    public static synchronized KolunPlace getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new KolunPlace(context);
        }
        return sInstance;
    }

    /**
     * A new manager, with its own caches, on the kept application context.
     */
    public ImportPlaceManager getImportPlaceManager() {
        return new ImportPlaceManager(mContext);
    }

    public List<String> debugInner(List<String> params) {
        AIEngineLog.d(TAG, "debugInner ");
        // The list is passed as one parameter to invoke, not spread into separate parameters. The
        // reply is cast unchecked to a list of strings.
        return (List<String>) invoke("debugInner", params);
    }

    // Poi
    public PoiClient.PoiInfo getPoiInfo(PoiClient.PoiOptions options) {
        String params = options.toString();
        try {
            // A null reply becomes an empty string inside ofInfo and fails to parse there. A
            // missing answer therefore also ends as a logged null.
            return PoiClient.ofInfo((String) invoke("getPoiInfo", params));
        } catch (JSONException e) {
            AIEngineLog.d(TAG, "getPoiInfo " + e);
        }
        return null;
    }

    public JSONObject getLatestLocation() {
        String ret = (String) invoke("getLatestLocation");
        if (null == ret) {
            return null;
        }
        try {
            return new JSONObject(ret);
        } catch (JSONException e) {
            AIEngineLog.d(TAG, "getLatestLocation " + e);
        }
        return null;
    }

    // About Arrival/departure
    public boolean register(ArrivalListener listener) {
        boolean ret = mCallback.register(listener);
        if (mCallback.isRegister && !ret) {
            // this listener is already registered.
            return true;
        }

        return register();
    }
    /**
     * The remote side is unregistered only when this removal empties both listener sets. Removing
     * an unknown listener, or one listener of several, returns true with no request.
     */
    public boolean unregister(ArrivalListener listener) {
        boolean ret = mCallback.unregister(listener);
        if (mCallback.isEmpty() && ret) {
            return unregister();
        }
        return true;
    }

    /**
     * Follows the same rules as the arrival overload and shares the same CallbackProxy and
     * isRegister flag.
     */
    public boolean register(DepartureListener listener) {
        boolean ret = mCallback.register(listener);
        if (mCallback.isRegister && !ret) {
            // this listener is already registered.
            return true;
        }
        return register();
    }

    public boolean unregister(DepartureListener listener) {
        boolean ret = mCallback.unregister(listener);
        if (mCallback.isEmpty() && ret) {
            return unregister();
        }

        return true;
    }

    /**
     * Always returns false and makes no request; the matching unregister does the same.
     */
    public boolean register(GeoFenceClient client) {
        //TODO : NOT SUPPORTED NOW !
        return false;
    }

    public boolean unregister(GeoFenceClient client) {
        //TODO : NOT SUPPORTED NOW !
        return false;
    }

    private boolean register() {
        Object ret = invoke("register", mCallback);
        if (null == ret) {
            AIEngineLog.d(TAG, NOT_SUPPORTED);
            return false;
        }
        // The reply's boolean becomes the registration state that the public register methods
        // check for duplicates.
        mCallback.isRegister = (Boolean) ret;
        return mCallback.isRegister;
    }

    private boolean unregister() {
        Object ret = invoke("unregister", mCallback);
        if (null == ret) {
            AIEngineLog.d(TAG, NOT_SUPPORTED);
            return false;
        }
        // A true reply means unregistration succeeded, so isRegister becomes false. The method
        // returns the reply itself.
        mCallback.isRegister = !(Boolean) ret;
        return (Boolean) ret;
    }

    /**
     * One request to MODULE_NAME; returns its content, null when nothing answers.
     */
    private Object invoke(String method, Object... params) {
        ApiRequest.Builder builder = new ApiRequest.Builder()
                .apiName(MODULE_NAME)
                .apiMethod(method);
        // Each vararg becomes its own parameter, in order. A call with none, such as
        // getLatestLocation, sends no parameters.
        for (Object param : params) {
            builder.addParameter(param);
        }
        return builder.build().invoke().content();
    }

    public interface ArrivalListener {
        // this emitted while arrival detected.
        void onArrivalDetected(long from, double lat, double lon);
    }

    public interface DepartureListener {
        // this emitted while departure detected
        void onDepartureDetected(long at, double lat, double lon);
    }

    /**
     * Stores listeners in HashSets, so equals and hashCode reject duplicates. The add and remove
     * results tell KolunPlace whether anything changed. Each event is fanned out to every listener
     * of its kind.
     */
    static class CallbackProxy {
        /**
         * Written only by KolunPlace.register() and unregister(), from the module's replies.
         */
        private boolean isRegister = false;
        private Collection<ArrivalListener> arrivalListeners = new HashSet<>();
        private Collection<DepartureListener> departureListeners = new HashSet<>();

        public boolean register(ArrivalListener listener) {
            return arrivalListeners.add(listener);
        }

        public boolean unregister(ArrivalListener listener) {
            return arrivalListeners.remove(listener);
        }

        public boolean register(DepartureListener listener) {
            return departureListeners.add(listener);
        }

        public boolean unregister(DepartureListener listener) {
            return departureListeners.remove(listener);
        }

        public boolean isEmpty() {
            return arrivalListeners.isEmpty() && departureListeners.isEmpty();
        }

        public void onArrivalDetected(long from, double lat, double lon) throws RemoteException {
            // Listeners run in HashSet iteration order, which need not match registration order.
            arrivalListeners.forEach(it -> it.onArrivalDetected(from,  lat,  lon));
        }

        public void onDepartureDetected(long at, double lat, double lon) throws RemoteException {
            departureListeners.forEach(it -> it.onDepartureDetected(at,  lat,  lon));
        }
    }
}
