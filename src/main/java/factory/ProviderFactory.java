package factory;

import dagger.internal.Factory;
import javax.inject.Provider;
import scheduling.Scheduler;

/**
 * Each get() builds a new Controller from the five providers, so two calls never return the same
 * instance.
 */
public final class ProviderFactory implements Factory {
    private final Provider contextProvider;
    private final Provider themeProvider;
    private final Provider presenterProvider;
    private final Provider settingsProvider;
    private final Provider sessionProvider;

    public ProviderFactory(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5) {
        this.contextProvider = provider;
        this.themeProvider = provider2;
        this.presenterProvider = provider3;
        this.settingsProvider = provider4;
        this.sessionProvider = provider5;
    }

    public static ProviderFactory create(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5) {
        return new ProviderFactory(provider, provider2, provider3, provider4, provider5);
    }

    /**
     * The session and resource holder arrive as Object and are cast here, so a wrong provider
     * fails with ClassCastException at get() time.
     */
    public static Controller createFromProviders(Scheduler scheduler, Scheduler scheduler2, Object session, Object resourceHolder, Provider provider) {
        return new Controller(scheduler, scheduler2, (Session) session,
                (ResourceHolder) resourceHolder, provider);
    }

    @Override
    public Controller get() {
        // The first two providers must yield Scheduler instances; the last provider is passed
        // unresolved so the Controller can get its value later.
        return createFromProviders((Scheduler) this.contextProvider.get(), (Scheduler) this.themeProvider.get(), this.presenterProvider.get(), this.settingsProvider.get(), this.sessionProvider);
    }
}
