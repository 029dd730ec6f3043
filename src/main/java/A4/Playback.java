package A4;

/**
 * What to play next: a row tap sets url, id and whether it came from the bookmarks page; the
 * stream resolver replaces url with the stream it finds and sets referer for pages that need it.
 */
public class Playback {
    /**
     * These are static and shared by every screen. A found stream overwrites the page URL that the
     * row tap set.
     */
    public static String url;
    public static String id;
    public static boolean bookmarks;
    /** Sent as the Referer header when not empty; never null. */
    public static String referer = "";
}
