/*
 * A single shared factory whose create returns a new a_2 instance on every call, without using the
 * container.
 */
package app.langid;

import app.components.ComponentContainer;
import app.components.ComponentFactory;

/**
 * Creates language identifier instances.
 */
public final class LanguageIdFactory implements ComponentFactory {
    public static final LanguageIdFactory INSTANCE = new LanguageIdFactory();

    /**
     * The private constructor leaves INSTANCE as the only factory.
     */
    private LanguageIdFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return new com.google.mlkit.nl.languageid.bundled.internal.a_2();
    }
}
