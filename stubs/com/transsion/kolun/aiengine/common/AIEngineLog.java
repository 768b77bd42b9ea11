/*
 * Stand-in for the place engine's log helper, which can't be had here: it writes to android.util.Log.
 */
package com.transsion.kolun.aiengine.common;

import android.util.Log;

public class AIEngineLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
