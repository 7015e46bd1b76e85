/*
 * Callbacks VideoImgUploadUtil uses: uploaded ids, uploaded file names, or an error message.
 */
package com.evtator.smartcampus.utils;

import java.util.List;

public interface UploadVideoImgListener {
    void uploadImgSuccessListener(List<Integer> pictureMaterialIds);
    void uploadImgErrorListener(String msg);
    void uploadVideoUrlListener(List<String> videoList);


}
