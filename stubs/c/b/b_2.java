// Stand-in for the ads SDK (no ad server here): setup, argument check and logging helpers.
package c.b;

import android.content.Context;
import android.util.Log;

public final class b_2 {
    private static final String TAG = "Ads";

    private b_2() {
    }

    /** Initialises the ads SDK. There is no ad server, so this does nothing. */
    public static void a(Context context, String appId) {
    }

    /** Throws NullPointerException with the given message when reference is null. */
    public static void a(Object reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
    }

    public static void c(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static void d(String message, Throwable error) {
        Log.w(TAG, message, error);
    }
}
