package app.analytics;

import app.logging.Logger;

/**
 * {@link BreadcrumbRegistrar} that only logs that no breadcrumb handler could be registered.
 */
public class BreadcrumbHandler implements BreadcrumbRegistrar {
    @Override
    public void registerHandler(BreadcrumbEvent breadcrumbEvent) {
        // Registration never takes place here; the event argument is ignored and only a log line
        // is written.
        Logger.getLogger().log("Could not register handler for breadcrumbs events.");
    }
}
