/*
 * Immutable holder of three strings, title, url and icon, which are set once in the constructor
 * and read only through getters.
 */
package app.ui;

public class MoreAppItem {
    private final String title;
    private final String url;
    private final String icon;

    public MoreAppItem(String title, String url, String icon) {
        this.title = title;
        this.url = url;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
