/*
 * Single-method callback that delivers a string result to its receiver.
 */
package com.dalvifen.dictbox;

public interface StringCallback {
    void onResult(String string);
}
