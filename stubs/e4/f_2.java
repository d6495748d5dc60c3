package e4;

/**
 * Stand-in for the app object of the analytics SDK, which is not served here: it tells whether it
 * is the default app and whether data collection is on by default.
 */
public class f_2 {
    private final boolean defaultApp;
    private final boolean dataCollectionDefaultEnabled;

    public f_2(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.defaultApp = defaultApp;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    /** Whether data collection is on by default. */
    public boolean t() {
        return dataCollectionDefaultEnabled;
    }

    /** Whether this is the default app. */
    public boolean u() {
        return defaultApp;
    }
}
