/*
 * Callbacks for an audio upload: URLs and durations on success, or a failure message.
 */
package com.evtator.smartcampus.utils;

import java.util.List;

public interface UploadRecordListener {
    void uploadAudioSuccessListener(List<String> pictureMaterialUrls, List<Integer> pictureMaterialDurations);
    void uploadAudioErrorListener(String msg);
}
