/*
 * Stand-in for the renamed ML Kit text recognizer options (ML Kit is not served): the default
 * (Latin script) options, the only ones the app asks for.
 */
package textscanoptions;

public class ScanOptions {
    public static final ScanOptions DEFAULT_OPTIONS = new ScanOptions();

    private ScanOptions() {
    }
}
