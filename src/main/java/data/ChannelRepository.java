package data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talmetro.tvua.FullscreenActivity;
import com.talmetro.tvua.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import A4.Bookmark;

/**
 * Downloads the channel list from the URL in R.string.channel_list_url: a JSON array whose items
 * hold title, id, subtitle, image (a drawable name), url and genre.
 */
public class ChannelRepository {
    /** Every channel by title, in list order. */
    public static Map<String, Bookmark> allChannels = new LinkedHashMap<>();
    /** Each genre's channels, genres in name order. */
    public static Map<String, Set<Bookmark>> channelsByGenre = new TreeMap<>();
    private final Context context;

    public ChannelRepository(Context context) {
        this.context = context;
    }

    /** Runs off the UI thread; a list that can't be read leaves both maps empty. */
    public void loadChannels() {
        // Clearing first makes a second load, such as one after retry, start fresh instead of
        // merging with the old list.
        allChannels.clear();
        channelsByGenre.clear();
        try {
            JSONArray list = new JSONArray(download(context.getString(R.string.channel_list_url)));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // getString throws on a missing key, which aborts the whole load, not just this
                // item.
                Bookmark channel = new Bookmark(item.getString("title"), item.getString("id"),
                        item.getString("subtitle"), item.getString("image"), item.getString("url"));
                // A repeated title replaces the earlier channel here. Both still stay in their
                // genre sets, because Bookmark keeps identity equality.
                allChannels.put(channel.getTitle(), channel);
                channelsByGenre.computeIfAbsent(item.getString("genre"), genre -> new LinkedHashSet<>())
                        .add(channel);
                // Percent done after each item. With 9 items, item 3 gives 3*100/9 = 33, and the
                // last always gives 100. Multiplying before dividing avoids an integer 0.
                showProgress((i + 1) * 100 / list.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure part-way leaves partial maps, so both are cleared again to keep the
            // empty-on-failure rule.
            allChannels.clear();
            channelsByGenre.clear();
        }
    }

    private void showProgress(int percent) {
        if (FullscreenActivity.loadingProgressBar != null) {
            // The bar is a view and this runs off the UI thread, so the update is posted to the
            // main looper. It is skipped while the bar doesn't exist yet.
            new Handler(Looper.getMainLooper()).post(() -> FullscreenActivity.loadingProgressBar.setProgress(percent));
        }
    }

    /** Reads a whole page or file over HTTP as UTF-8 text. */
    public static String download(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // getInputStream throws on HTTP error statuses, so an error page is never returned as
        // text.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
