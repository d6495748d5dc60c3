package config;

/** A marker handed to the FeatureFlags constructor, which ignores it. */
public final class Marker {
}
