package com.dalvifen.dictbox;

/**
 * Started at the end of the main screen's onCreate. The first commit names no work for it beyond
 * what onCreate does itself, so start() does nothing more.
 */
public class StartupHelper {
    private static final StartupHelper instance = new StartupHelper();

    public static StartupHelper getInstance() {
        return instance;
    }

    public void start() {
    }
}
