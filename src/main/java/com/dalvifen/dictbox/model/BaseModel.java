/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.dalvifen.dictbox.model;

public abstract class BaseModel {
}
