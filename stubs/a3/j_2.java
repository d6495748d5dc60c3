package a3;

/**
 * Stand-in for an analytics SDK component type, which is not served here. The app only hands it
 * around (app.component.ComponentProvider), so it has no members.
 */
public class j_2 {
}
