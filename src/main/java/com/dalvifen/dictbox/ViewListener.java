/*
 * Callbacks for a view's index changes and for it being shown or hidden.
 */
package com.dalvifen.dictbox;

public interface ViewListener {
    void onIndexChanged(int index);
    void onShow();
    void onHide();

}
