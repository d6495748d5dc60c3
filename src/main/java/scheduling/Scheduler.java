package scheduling;

/** A scheduler handed to factory.Controller; ProviderFactory only casts to it. */
public class Scheduler {
}
