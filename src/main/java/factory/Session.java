package factory;

/** The session a Controller is built with; ProviderFactory only casts to it. */
public class Session {
}
