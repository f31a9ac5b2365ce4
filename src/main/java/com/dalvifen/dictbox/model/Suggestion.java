/*
 * Holds one suggestion row: label, summary, notes, level, and a priority taken from the type
 * argument. The shorter constructor sets notes to an empty string.
 */
package com.dalvifen.dictbox.model;

public class Suggestion {
    public String label;
    public int level;
    public String notes;
    public int priority;
    public String summary;

    public Suggestion(int type, int level, String label, String summary) {
        this.label = label;
        this.summary = summary;
        this.level = level;
        this.priority = type;
        this.notes = "";
    }

    public Suggestion(int type, int level, String label, String summary, String notes) {
        this.label = label;
        this.summary = summary;
        this.level = level;
        this.priority = type;
        this.notes = notes;
    }
}
