package common;

/**
 * One premium feature in the upgrade sheet: a title and a line that explains it.
 */
public class FeatureItem {
    public final String title;
    public final String subtitle;

    /**
     * Both strings are shown as given in a row of the upgrade sheet.
     */
    public FeatureItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
