/*
 * Declares one lookup that returns a provider for a service class and an ObjectEncoder.
 */
package translate.contract;

import encoding.ObjectEncoder;

public interface TranslatorProvider {

    public abstract TranslatorProvider getComponent(Class service, ObjectEncoder annotation);

}
