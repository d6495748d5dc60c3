package config;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {

    @Test
    public void everyInstanceEqualsTheDefault() {
        // The constructor keeps none of its arguments, so other values make an equal instance.
        FeatureFlags other = new FeatureFlags(true, true, "title", true, "label", "subtitle", true, 1L, 2L, new Marker());
        assertEquals(FeatureFlags.DEFAULT, other);
        // Equal instances must also share a hash code.
        assertEquals(FeatureFlags.DEFAULT.hashCode(), other.hashCode());
        // equals rejects objects of another type.
        assertNotEquals(FeatureFlags.DEFAULT, new Marker());
    }
}
