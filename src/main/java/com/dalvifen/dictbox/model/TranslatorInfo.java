/*
 * Holds display and status data for one translator; new instances start with an empty message,
 * state 1 and mode 2.
 */
package com.dalvifen.dictbox.model;

public class TranslatorInfo {
    public int iconRes;
    public int kind;
    public int mode;
    public String name;
    public String message;
    public int state;

    public TranslatorInfo(String name, int kind, int icon) {
        this.name = name;
        this.kind = kind;
        this.message = "";
        this.state = 1;
        this.mode = 2;
        this.iconRes = icon;
    }
}
