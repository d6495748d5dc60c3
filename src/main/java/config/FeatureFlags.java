/*
 * Implements Config.ConfigOptions with a value whose state is fixed: every field is false or null
 * whatever the constructor receives, and DEFAULT is built that way. equals() and hashCode() read
 * no field. equals() accepts the same object, or another FeatureFlags when HashHelper.equal(null,
 * null) holds, and hashCode() hashes the same constant array for every instance.
 */
package config;

import api.Config;
import util.HashHelper;

public final class FeatureFlags implements Config.ConfigOptions {
    /**
     * The constructor is package-private, so code outside the config package obtains an instance
     * through this shared constant.
     */
    public static final FeatureFlags DEFAULT = new FeatureFlags(false, false, null, false, null, null, false, null, null, null);

    private final boolean enabled;
    private final boolean visible;
    private final String title;
    private final boolean locked;
    private final boolean pinned;
    private final String label;
    private final String subtitle;
    private final Long startTime;
    private final Long endTime;

    // The arguments are ignored; every field always takes its default value.
    FeatureFlags(boolean enabled, boolean visible, String title, boolean locked,
                 String label, String subtitle, boolean pinned, Long startTime, Long endTime, Marker marker) {
        this.enabled = false;
        this.visible = false;
        this.title = null;
        this.locked = false;
        this.pinned = false;
        this.label = null;
        this.subtitle = null;
        this.startTime = null;
        this.endTime = null;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof FeatureFlags)
                && HashHelper.equal(null, null)
                && HashHelper.equal(null, null)
                && HashHelper.equal(null, null)
                && HashHelper.equal(null, null)
                && HashHelper.equal(null, null));
    }

    @Override
    public final int hashCode() {
        return HashHelper.hash(new Object[]{
                Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE,
                Boolean.FALSE, null, null, null, null});
    }
}
