package app.analytics;

/**
 * A handler for crash reports' breadcrumb events, as BreadcrumbRegistrar takes it.
 */
public interface BreadcrumbEvent {
}
