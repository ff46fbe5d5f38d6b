// Stand-in for PictureSelector 2.x (not served in that version): the members this app calls,
// written from its callers.
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
