/*
 * Stand-in for the StarDict reader library (com.googlecode.toolkits.stardict), which no registry
 * serves: where one entry's data lies in a dictionary's .dict file. See StarDict.
 */
package com.googlecode.toolkits.stardict;

public class Location {
    public final long offset;
    public final int size;

    public Location(long offset, int size) {
        this.offset = offset;
        this.size = size;
    }
}
