package androidx.databinding;

/**
 * The binding component the data binding runtime hands to every binding. The data binding compiler
 * writes this interface for each app, with one getter per binding adapter class that needs an
 * instance; the app's layouts use no such adapter, so it has no members.
 */
public interface DataBindingComponent {
}
