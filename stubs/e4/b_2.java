package e4;

/**
 * Stand-in for the analytics SDK's "data collection default changed" event, which is not served
 * here: it holds whether data collection is enabled.
 */
public class b_2 {
    private Boolean enabled;

    public b_2(Boolean enabled) {
        this.enabled = enabled;
    }

    /** Sets whether data collection is enabled. */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether data collection is enabled. */
    public Boolean e() {
        return enabled;
    }
}
