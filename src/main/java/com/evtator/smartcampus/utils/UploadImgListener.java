/*
 * Callbacks for an image upload: material ids on success, or a failure message.
 */
package com.evtator.smartcampus.utils;

import java.util.List;

public interface UploadImgListener {
    void uploadImgSuccessListener(List<Integer> pictureMaterialIds);
    void uploadImgErrorListener(String msg);
}
