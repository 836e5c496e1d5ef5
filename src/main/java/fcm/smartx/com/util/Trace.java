/*
 * Logs an exception's text and stack trace at error level under the tag smartx.
 */
package fcm.smartx.com.util;

import android.util.Log;

/**
 * 에러 로그
 */
public class Trace {

    public static void e(Exception e) {
        Log.e("smartx", e.toString(), e);
    }
}
