package api;

/** A configuration; what it is set up with is given as ConfigOptions. */
public final class Config {

    /**
     * Not instantiable; the class only holds ConfigOptions.
     */
    private Config() {
    }

    /** Options given to a configuration, such as config.FeatureFlags. */
    public interface ConfigOptions {
    }
}
