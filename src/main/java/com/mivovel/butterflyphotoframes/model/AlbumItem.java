/*
 * Holds the absolute path of one saved image in the album grid.
 */
package com.mivovel.butterflyphotoframes.model;

public class AlbumItem {

    private String path;

    public AlbumItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
