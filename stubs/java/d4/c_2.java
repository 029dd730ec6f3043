// Stand-in for the consent service's consent information: the update always succeeds.
package d4;

import android.app.Activity;

public class c_2 {
    public interface UpdateSuccessListener {
        void onUpdated();
    }

    public interface UpdateFailureListener {
        void onFailed(e_2 error);
    }

    /** Asks for the consent status; the stand-in answers at once that none is required. */
    public void a(Activity activity, d_2 params, UpdateSuccessListener success, UpdateFailureListener failure) {
        success.onUpdated();
    }
}
