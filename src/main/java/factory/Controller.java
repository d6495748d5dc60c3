package factory;

import javax.inject.Provider;

import scheduling.Scheduler;

/** Built by ProviderFactory from two schedulers, a session, a resource holder and a provider. */
public final class Controller {
    private final Scheduler scheduler;
    private final Scheduler scheduler2;
    private final Session session;
    private final ResourceHolder resourceHolder;
    private final Provider provider;

    /**
     * Stores the arguments as given. Nothing is checked, so nulls are accepted; Provider is used
     * as a raw type.
     */
    public Controller(Scheduler scheduler, Scheduler scheduler2, Session session, ResourceHolder resourceHolder, Provider provider) {
        this.scheduler = scheduler;
        this.scheduler2 = scheduler2;
        this.session = session;
        this.resourceHolder = resourceHolder;
        this.provider = provider;
    }
}
