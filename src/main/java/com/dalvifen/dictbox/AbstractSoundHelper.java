/*
 * Declares an empty abstract class with no fields, methods or subclass contract.
 */
package com.dalvifen.dictbox;

public abstract class AbstractSoundHelper {
}
