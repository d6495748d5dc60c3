/*
 * Dagger factory that builds a ResourceHolder from a context, a string and an int, each read from
 * its provider on every get() call, so each call returns a new holder. createWithContext builds
 * one directly from values, for callers that already have them.
 */
package factory;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextStringFactory implements Factory {
    private final Provider contextProvider;
    private final Provider textProvider;
    private final Provider sizeProvider;

    public ContextStringFactory(Provider contextProvider, Provider textProvider, Provider sizeProvider) {
        this.contextProvider = contextProvider;
        this.textProvider = textProvider;
        this.sizeProvider = sizeProvider;
    }

    public static ContextStringFactory create(Provider contextProvider, Provider textProvider, Provider sizeProvider) {
        return new ContextStringFactory(contextProvider, textProvider, sizeProvider);
    }

    public static ResourceHolder createWithContext(Context context, String text, int size) {
        return new ResourceHolder(context, text, size);
    }

    @Override
    public ResourceHolder get() {
        // The size provider must yield a non-null Integer, since the value is unboxed into the int
        // parameter.
        return createWithContext((Context) this.contextProvider.get(), (String) this.textProvider.get(), (Integer) this.sizeProvider.get());
    }
}
