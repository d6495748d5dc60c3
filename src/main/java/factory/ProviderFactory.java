/*
 * Dagger factory that builds a new Controller on each get() call from two schedulers, a session
 * and a resource holder, each read fresh from its provider. The fifth provider is passed through
 * unresolved, so Controller receives the Provider itself and decides when to call it.
 */
package factory;

import dagger.internal.Factory;
import javax.inject.Provider;
import scheduling.Scheduler;

public final class ProviderFactory implements Factory {
    private final Provider schedulerProvider;
    private final Provider scheduler2Provider;
    private final Provider sessionProvider;
    private final Provider resourceHolderProvider;
    private final Provider provider;

    public ProviderFactory(Provider schedulerProvider, Provider scheduler2Provider, Provider sessionProvider, Provider resourceHolderProvider, Provider provider) {
        this.schedulerProvider = schedulerProvider;
        this.scheduler2Provider = scheduler2Provider;
        this.sessionProvider = sessionProvider;
        this.resourceHolderProvider = resourceHolderProvider;
        this.provider = provider;
    }

    public static ProviderFactory create(Provider schedulerProvider, Provider scheduler2Provider, Provider sessionProvider, Provider resourceHolderProvider, Provider provider) {
        return new ProviderFactory(schedulerProvider, scheduler2Provider, sessionProvider, resourceHolderProvider, provider);
    }

    /**
     * session and resourceHolder arrive untyped and are cast here, so a provider that yields
     * another type fails with ClassCastException at this call.
     */
    public static Controller createFromProviders(Scheduler scheduler, Scheduler scheduler2, Object session, Object resourceHolder, Provider provider) {
        return new Controller(scheduler, scheduler2, (Session) session,
                (ResourceHolder) resourceHolder, provider);
    }

    @Override
    public Controller get() {
        return createFromProviders((Scheduler) this.schedulerProvider.get(), (Scheduler) this.scheduler2Provider.get(), this.sessionProvider.get(), this.resourceHolderProvider.get(), this.provider);
    }
}
