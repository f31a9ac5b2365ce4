package com.dalvifen.dictbox.model;

/**
 * A row of the dictionary order dialog: its title, what it does (1 first, 2 up, 3 down, 4 manage
 * dictionaries, 6 share) and the dictionary it acts on.
 */
public class QuickNavItem {
    public String title;
    public int action;
    public String target;

    public QuickNavItem(String title, int action, String target) {
        this.title = title;
        this.action = action;
        this.target = target;
    }
}
