// Stand-in for PictureSelector 2.x (not served in that version): the members this app calls,
// written from its callers.
package com.luck.picture.lib.entity;

/** One picked media item: its path is a file path or a content Uri string. */
public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
