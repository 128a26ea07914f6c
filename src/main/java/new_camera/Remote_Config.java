package new_camera;

/**
 * The app's remote-config values. No config service is reached here, so each value is its
 * default.
 */
public class Remote_Config {
    private static final boolean DEFAULT_SHOW_AD_VIEW = true;
    /** How long the banner stays hidden after an ad was opened, in milliseconds (one day). */
    private static final long DEFAULT_AD_HIDDEN_TIME = 24L * 60 * 60 * 1000;

    public boolean showAd(String key) {
        // Any key other than "show_ad_view" returns false, so a misspelt key hides the ad.
        return "show_ad_view".equals(key) && DEFAULT_SHOW_AD_VIEW;
    }

    public long getAdHiddenTime() {
        return DEFAULT_AD_HIDDEN_TIME;
    }
}
