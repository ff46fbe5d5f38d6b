package com.lanbenia.crop.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset shapes of the shape crop, as the asset crop_config.json lists them.
 */
public class CropConfig {
    /**
     * The field name is the asset's key, so renaming it breaks the mapping.
     */
    private List<CropInfo> crop_list = new ArrayList<>();

    public List<CropInfo> getCropList() {
        return crop_list;
    }
}
