// Stand-in for the consent service's platform entry point: consent is not required, so no form shows.
package d4;

import android.app.Activity;

public class f_2 {
    public interface DismissedListener {
        void onDismissed(e_2 error);
    }

    /** The consent information for this app. */
    public static c_2 a(Activity activity) {
        return new c_2();
    }

    /** Shows the consent form if one is required; none is, so it is dismissed at once without error. */
    public static void b(Activity activity, DismissedListener listener) {
        listener.onDismissed(null);
    }
}
