/*
 * Callback pair reporting whether a load finished or failed.
 */
package com.dalvifen.dictbox;

interface TaskCallback {
    public void onLoaded();
    public void onError();
}
