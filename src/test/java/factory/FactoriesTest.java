/*
 * Checks that ProviderFactory and ContextStringFactory build a new object on every get() and fail
 * when given providers of the wrong kind. The providers are raw Provider types, so a provider in
 * the wrong slot compiles and only fails at run time. The slot order of the create arguments is
 * therefore what decides which type each one must supply.
 */
package factory;

import static org.junit.Assert.*;

import android.content.Context;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scheduling.Scheduler;

@RunWith(RobolectricTestRunner.class)
public class FactoriesTest {

    @Test
    public void providerFactoryBuildsANewControllerEachTimeAndChecksTypes() {
        // The same scheduler provider fills both of the first two slots.
        Provider scheduler = Scheduler::new;
        Provider session = Session::new;
        // A fixed holder built from a null, an empty string and 0, used only to fill the holder
        // slot.
        Provider holder = () -> new ResourceHolder(null, "", 0);
        ProviderFactory factory = ProviderFactory.create(scheduler, scheduler, session, holder, () -> "later");
        Controller first = factory.get();
        // Two calls to get() return two different controllers.
        assertNotSame(first, factory.get());
        assertThrows(ClassCastException.class,
                () -> ProviderFactory.create(scheduler, scheduler, holder, holder, session).get());
    }

    @Test
    public void contextStringFactoryBuildsANewHolderEachTimeAndNeedsASize() {
        Context context = RuntimeEnvironment.getApplication();
        Provider<Integer> size = () -> 12;
        ContextStringFactory factory = ContextStringFactory.create(() -> context, () -> "text", size);
        ResourceHolder first = factory.get();
        assertNotSame(first, factory.get());
        // A size provider that yields null fails with NullPointerException.
        assertThrows(NullPointerException.class, () -> ContextStringFactory.create(() -> context, () -> "text", () -> null).get());
    }
}
