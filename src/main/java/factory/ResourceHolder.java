package factory;

import android.content.Context;

/** The context, text and size that ContextStringFactory hands on together. */
public final class ResourceHolder {
    private final Context context;
    private final String text;
    private final int size;

    /**
     * Keeps the three values as given, including the context reference, without checks.
     */
    public ResourceHolder(Context context, String text, int size) {
        this.context = context;
        this.text = text;
        this.size = size;
    }
}
