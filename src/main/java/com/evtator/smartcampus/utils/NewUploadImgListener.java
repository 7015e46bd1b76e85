/*
 * Callback for an image upload: success passes the image ids and paths, failure passes an error
 * message.
 */
package com.evtator.smartcampus.utils;

import java.util.List;

public interface NewUploadImgListener {
    public void uploadImgSuccessListener(List<Integer> imgIds, List<String> imgePaths);
    public void uploadImgErrorListener(String errorMsg);
}
