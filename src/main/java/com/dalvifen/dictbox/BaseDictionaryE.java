/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.dalvifen.dictbox;

public abstract class BaseDictionaryE {
}
