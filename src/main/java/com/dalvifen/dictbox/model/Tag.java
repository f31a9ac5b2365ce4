/*
 * Holds a typed text label with an optional note, which the two-argument constructor sets empty.
 */
package com.dalvifen.dictbox.model;

public class Tag {
    public String note;
    public String text;
    public int type;

    public Tag(int type, String text, String note) {
        this.text = text;
        this.type = type;
        this.note = note;
    }

    public Tag(int type, String text) {
        this.text = text;
        this.type = type;
        this.note = "";
    }
}
