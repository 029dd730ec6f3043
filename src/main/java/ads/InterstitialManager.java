package ads;

import android.content.Context;
import android.content.Intent;

import com.talmetro.tvua.FullscreenActivity;

/**
 * Keeps one interstitial loaded. When a shown one closes, the browser opens if a redirect is
 * pending, else the chosen stream plays, and the next ad loads.
 */
public class InterstitialManager {
    public Y2.a_2 interstitialAd;
    private final Context context;

    public InterstitialManager(Context context) {
        this.context = context;
        loadAd();
    }

    private void loadAd() {
        Y2.a_2.load(context, new L2.g_2.a_2().g(), ad -> {
            ad.setDismissListener(this::onAdClosed);
            interstitialAd = ad;
        });
    }

    private void onAdClosed() {
        // Cleared before the broadcast so a closed ad is never shown twice.
        interstitialAd = null;
        // The pending-redirect flag chooses exactly one follow-up action for the closed ad.
        context.sendBroadcast(new Intent(FullscreenActivity.browserRedirectPending ? "openInBrowser" : "playVideo"));
        loadAd();
    }
}
