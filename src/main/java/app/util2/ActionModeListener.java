/*
 * Callbacks fired when an action mode starts and when it ends.
 */
package app.util2;

public interface ActionModeListener {

    void onActionStart();

    void onActionEnd();
}
