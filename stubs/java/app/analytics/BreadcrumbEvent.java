/*
 * Crash reporting library (not served): a handler for crash reports' breadcrumb events, as
 * BreadcrumbRegistrar takes it.
 */
package app.analytics;

public interface BreadcrumbEvent {
}
