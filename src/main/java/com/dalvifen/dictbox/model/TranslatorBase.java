/*
 * Abstract base that gives each translator a package-visible numeric type field.
 */
package com.dalvifen.dictbox.model;

public abstract class TranslatorBase {
    int type;
}
