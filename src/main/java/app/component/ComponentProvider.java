/*
 * Exposes a single j_2 component to whoever holds this provider.
 */
package app.component;

import a3.j_2;

public interface ComponentProvider {

    j_2 getComponent();
}
