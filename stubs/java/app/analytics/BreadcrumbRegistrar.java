/*
 * Crash reporting library (not served): takes the handler that crash reports' breadcrumb events go
 * to.
 */
package app.analytics;

public interface BreadcrumbRegistrar {
    void registerHandler(BreadcrumbEvent breadcrumbEvent);
}
