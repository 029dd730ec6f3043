package util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import A4.Playback;
import data.ChannelRepository;

/**
 * Reads a channel's page and finds what to play in it; the answer goes back to FullscreenActivity
 * by broadcast.
 */
public class StreamResolver {
    private static final Pattern STREAM = Pattern.compile("https?://[^\"'\\s<>]+?\\.m3u8[^\"'\\s<>]*");
    /**
     * Only an id of exactly 11 characters is taken, and the first match wins.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("watch\\?v=([A-Za-z0-9_-]{11})");
    private final Context context;

    public StreamResolver(Context context) {
        this.context = context;
    }

    /** Called off the UI thread: plays the page's live video in the WebView. */
    public void resolveYoutube(String url) {
        // A failed download reads as empty text, so this reports a problem instead of throwing.
        Matcher matcher = VIDEO_ID.matcher(read(url));
        if (matcher.find()) {
            Intent intent = new Intent("playInWebView");
            intent.putExtra("videoUrl", "https://www.youtube.com/watch?v=" + matcher.group(1));
            context.sendBroadcast(intent);
        } else {
            context.sendBroadcast(new Intent("showProblemInfo"));
        }
    }

    public void resolveRivne(String url) {
        // The empty referer clears any Referer left over from an earlier channel.
        AsyncTask.execute(() -> playFoundStream(url, "", "showProblemInfo"));
    }

    /** The page's stream plays with the page as its Referer; without one the page opens in the browser after an ad. */
    public void resolveChannelPage(String url) {
        AsyncTask.execute(() -> playFoundStream(url, url, "showInterstitialAdBeforeBrowser"));
    }

    private void playFoundStream(String url, String referer, String otherwise) {
        Matcher matcher = STREAM.matcher(read(url));
        if (matcher.find()) {
            Playback.url = matcher.group();
            // Always set, so one page's Referer never carries over to the next stream.
            Playback.referer = referer;
            context.sendBroadcast(new Intent("playVideo"));
        } else {
            context.sendBroadcast(new Intent(otherwise));
        }
    }

    private static String read(String url) {
        try {
            return ChannelRepository.download(url);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the empty text sends every caller to its not-found branch.
            return "";
        }
    }
}
