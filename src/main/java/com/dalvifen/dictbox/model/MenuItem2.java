/*
 * Holds one settings menu row: label, value, an empty summary, an ordering number and the
 * SettingId it triggers.
 */
package com.dalvifen.dictbox.model;

import adapters.SettingsAdapter.SettingId;

public class MenuItem2 {
    public SettingId action = SettingId.MENU_ADAPTER_ITEM_NONE;
    public String label;
    public int order;
    public String summary;
    public String value;

    public MenuItem2(SettingId action, int type, String label, String value) {
        this.label = label;
        this.value = value;
        // The type argument is stored as the order.
        this.order = type;
        this.action = action;
        this.summary = "";
    }
}
