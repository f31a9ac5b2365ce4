package com.dalvifen.dictbox.model;

/**
 * Read-only description of a resource: its name, description and URL.
 */
public interface ResourceInfo {

    String getName();
    String getDescription();
    String url();
}
