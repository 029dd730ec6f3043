package util;

/** The package of the external app that FullscreenActivity names at start. */
public class ExternalApp {
    /**
     * Null until FullscreenActivity sets it; read it only after that start.
     */
    public static String packageName;
}
