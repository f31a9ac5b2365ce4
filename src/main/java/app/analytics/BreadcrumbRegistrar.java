package app.analytics;

/**
 * Takes the handler that crash reports' breadcrumb events go to.
 */
public interface BreadcrumbRegistrar {
    void registerHandler(BreadcrumbEvent breadcrumbEvent);
}
