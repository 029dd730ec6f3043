package A4;

import java.io.Serializable;

/**
 * One channel of the list: its title (the name that search filters by and the key of every map),
 * id, subtitle, drawable name and stream or page URL. Serializable, so a genre's channels can go
 * into an Intent.
 */
public class Bookmark implements Serializable {
    /**
     * Every field is final and set only here, so a Bookmark never changes after it is built.
     * Titles should be unique: a repeated title replaces the earlier channel in every title-keyed
     * map.
     */
    private final String title;
    private final String id;
    private final String subtitle;
    private final String imageName;
    private final String url;

    public Bookmark(String title, String id, String subtitle, String imageName, String url) {
        this.title = title;
        this.id = id;
        this.subtitle = subtitle;
        this.imageName = imageName;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageName() {
        return imageName;
    }

    public String getUrl() {
        return url;
    }
}
