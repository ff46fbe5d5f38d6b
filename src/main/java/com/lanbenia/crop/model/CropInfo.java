package com.lanbenia.crop.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One entry of the shape list: option 0 is the freehand "custom" entry, option 1 a preset shape
 * whose outline (path) and list image (img) are assets under layout/.
 */
public class CropInfo implements MultiItemEntity {
    private int crop_option;
    private String path;
    private String img;
    /**
     * Not set by the constructor, so it starts false; it holds the list's selection state.
     */
    private boolean active;

    public CropInfo(int crop_option, String path, String img) {
        this.crop_option = crop_option;
        this.path = path;
        this.img = img;
    }

    /**
     * The option doubles as the view type, so the adapter picks the custom layout for 0 and the
     * preset layout for 1.
     */
    @Override
    public int getItemType() {
        return crop_option;
    }

    public int getCrop_option() {
        return crop_option;
    }

    public void setCrop_option(int crop_option) {
        this.crop_option = crop_option;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPath() {
        return path;
    }

    public String getImg() {
        return img;
    }
}
