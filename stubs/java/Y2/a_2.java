// Stand-in for the ad service's interstitial ad: it loads at once and, shown, closes at once.
package Y2;

import android.app.Activity;
import android.content.Context;

import L2.g_2;

public class a_2 {
    public interface LoadCallback {
        void onLoaded(a_2 ad);
    }

    private Runnable dismissListener;

    public static void load(Context context, g_2 request, LoadCallback callback) {
        callback.onLoaded(new a_2());
    }

    public void setDismissListener(Runnable listener) {
        dismissListener = listener;
    }

    /** Shows the ad; the stand-in closes it at once. */
    public void e(Activity activity) {
        if (dismissListener != null) {
            dismissListener.run();
        }
    }
}
