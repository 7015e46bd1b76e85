/*
 * Uploads the local pictures, audio recordings and videos attached to a list of items, merges the
 * server ids that come back with the ids of items already on the server, and reports the result to
 * a listener. uploadAnswerFile waits 200 ms, resets the static state and records one slot per
 * item. It then chains the uploads in a fixed order: pictures, audio, video, then video
 * thumbnails. Each stage starts only from the success callback of the stage before it. The last
 * successful stage posts a message to the static handler, which fills the empty slots, rewrites
 * each local item's fileId and isLocal, fills the BadgeInfo and calls OnUploadSucceed. An error in
 * any stage goes through sendHandleError to a toast and OnUploadFail. All state is static, so a
 * new call replaces the data of a call still in progress.
 */
package com.evtator.smartcampus.flower;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.RecordUploadUtil;
import com.evtator.smartcampus.utils.UploadImgListener;
import com.evtator.smartcampus.utils.UploadVideoImgListener;
import com.evtator.smartcampus.utils.VideoImgUploadUtil;
import com.evtator.smartcampus.utils.VideoUploadUtil;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.List;

public class UploadIssueFileUtil {
    public static final int UPLOADSTATUS = 0;
    /**
     * Message code sent once every requested stage has succeeded; despite its name, it triggers
     * the merge for pictures, audio and video alike.
     */
    public static final int UPLOAD_PIC_AUDIO = 1;
    /**
     * Message code sent by sendHandleError; its Bundle carries the text under the key "errorStr".
     */
    public static final int UPLOAD_ERROR = 2;
    /**
     * The caller's own list; the handler changes these same item objects, so the caller sees
     * fileId and isLocal change.
     */
    private static ArrayList<UploadFileBean> itemBeans;
    /**
     * One entry per item, in item order: a blank placeholder for each local item, or the composed
     * id string for each uploaded item of a known type; the handler fills the placeholders.
     */
    private static List<String> fileIdS;
    private static List<Integer> itemFileTypeTags; //已上传的文件类型
    private static List<Integer> itemLocalFileTypeTags; //待上传的文件类型
    /**
     * Runs parallel to fileIdS but holds the parameter strings later handed to
     * badgeInfo.fileParamsList; local placeholders get the audio duration or video thumbnail URL
     * appended.
     */
    private static List<String> fileIdparamsList;
    /**
     * This list, audioFileIds and videoFileIds are queues of "<id>_<suffix>" strings built in the
     * upload callbacks; the handler takes from the front, one entry per local item of the matching
     * type, so their order must follow the item order.
     */
    private static List<String> imgFileIds;
    private static List<String> pictureMaterialIds;  //已上传文件id集合
    private static List<String> audioFileIds;
    private static List<String> videoFileIds;
    /**
     * Replaced as a whole by the thumbnail URL callback, and consumed from the front in step with
     * videoFileIds.
     */
    private static List<String> videoFileImgs; //视频截图集合
    private static BadgeInfo badgeInfo;
    /**
     * Passed through unchanged to OnUploadSucceed.
     */
    private static int mCount;
    private static Context mContext;
    /**
     * Listener of the current call, set only when the delayed runnable runs, and read only by the
     * handler.
     */
    private static OnUploadListener mListener;

    private OnUploadListener onUploadListener = null;

    public interface OnUploadListener {
        void OnUploadSucceed(BadgeInfo badgeInfo,int count);
        void OnUploadFail();
    }

    /**
     * Built with the looper of the thread that first loads this class, so every merge and error
     * report runs on that thread, whichever thread the upload callbacks use.
     */
    private static Handler handler = new Handler() {
        @SuppressWarnings("rawtypes")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_PIC_AUDIO:
                    // Walks the items in order. Each local item with a blank fileId takes the next
                    // id from its queue: fileType 1 from imgFileIds, 2 from audioFileIds and 3
                    // from videoFileIds.
                    for (int i = 0; i < itemBeans.size(); i++) {
                        if(itemBeans.get(i).isLocal){
                            if (itemBeans.get(i).fileType == 1 && itemBeans.get(i).fileId.equals("")) {
                                // Slot positions in fileIdS for local pictures are the count of
                                // uploaded items plus the picture's position among local items.
                                // For example, 2 uploaded items and local types [1,2,1] give
                                // indices 2 and 4. These match fileIdS when the uploaded items
                                // come before the local ones.
                                List<Integer> pictureIndexList = new ArrayList<>();
                                for (int j = 0; j < itemLocalFileTypeTags.size(); j++) {
                                    if (itemLocalFileTypeTags.get(j) == 1) {
                                        pictureIndexList.add(itemFileTypeTags.size()+j);
                                    }
                                }
                                // Fills only the first blank picture slot, so successive pictures
                                // fill successive slots; the picture id keeps its "_167" suffix in
                                // both lists.
                                for (int j = 0; j < pictureIndexList.size(); j++) {
                                    if (fileIdS.get(pictureIndexList.get(j)).equals("")) {
                                        fileIdS.set(pictureIndexList.get(j), imgFileIds.get(0));
                                        fileIdparamsList.set(pictureIndexList.get(j), imgFileIds.get(0));
                                        break;
                                    }
                                }

                                fileIdS.set(pictureIndexList.get(0), imgFileIds.get(0));
                                // Dropping the last 4 characters recovers the bare id, so
                                // "5021_167" becomes "5021". This needs the suffix to be "_" plus
                                // three digits, as the upload callbacks build it.
                                itemBeans.get(i).fileId = imgFileIds.get(0).substring(0, imgFileIds.get(0).length() - 4);
                                itemBeans.get(i).isLocal = false;
                                // Removing the head lets the next local picture take the next id.
                                imgFileIds.remove(0);
                            } else if (itemBeans.get(i).fileType == 2 && itemBeans.get(i).fileId.equals("")) {
                                // Same slot arithmetic as for pictures, counting only local items
                                // of type 2.
                                List<Integer> audioIndexList = new ArrayList<>();
                                for (int j = 0; j < itemLocalFileTypeTags.size(); j++) {
                                    if (itemLocalFileTypeTags.get(j) == 2) {
                                        audioIndexList.add(itemFileTypeTags.size()+j);
                                    }
                                }
                                for (int j = 0; j < audioIndexList.size(); j++) {
                                    if (fileIdS.get(audioIndexList.get(j)).equals("")) {
                                        fileIdS.set(audioIndexList.get(j), audioFileIds.get(0));
                                        // The audio parameter keeps the suffix and adds the
                                        // duration: id "7310_170" with audioLength 12 gives
                                        // "7310_170_audioDuration=12", while fileIdS keeps
                                        // "7310_170".
                                        fileIdparamsList.set(audioIndexList.get(j), audioFileIds.get(0).substring(0, audioFileIds.get(0).length() - 4) + "_170_audioDuration=" + itemBeans.get(i).audioLength);
                                        break;
                                    }
                                }

                                itemBeans.get(i).fileId = audioFileIds.get(0).substring(0, audioFileIds.get(0).length() - 4);
                                itemBeans.get(i).isLocal = false;
                                audioFileIds.remove(0);
                            } else if (itemBeans.get(i).fileType == 3 && itemBeans.get(i).fileId.equals("")) {
                                // Same slot arithmetic again, for local items of type 3.
                                List<Integer> videoIndexList = new ArrayList<>();
                                for (int j = 0; j < itemLocalFileTypeTags.size(); j++) {
                                    if (itemLocalFileTypeTags.get(j) == 3) {
                                        videoIndexList.add(itemFileTypeTags.size()+j);
                                    }
                                }
                                for (int j = 0; j < videoIndexList.size(); j++) {
                                    if (fileIdS.get(videoIndexList.get(j)).equals("")) {
                                        fileIdS.set(videoIndexList.get(j), videoFileIds.get(0));
                                        // The video parameter appends the first thumbnail URL:
                                        // "8802_169" becomes "8802_169_url=" followed by that URL.
                                        // videoFileImgs must already hold the URL list when this
                                        // message is handled.
                                        fileIdparamsList.set(videoIndexList.get(j), videoFileIds.get(0).substring(0, videoFileIds.get(0).length() - 4) + "_169" + "_url=" + videoFileImgs.get(0));
                                        break;
                                    }
                                }
                                itemBeans.get(i).fileId = videoFileIds.get(0).substring(0, videoFileIds.get(0).length() - 4);
                                itemBeans.get(i).isLocal = false;
                                // Both video queues are popped together, so the next video pairs
                                // its id with the next thumbnail URL.
                                videoFileIds.remove(0);
                                videoFileImgs.remove(0);
                            }
                            Log.e("run", "UPLOAD_FILE");
                        }
                    }

                    List<String> fileIdsNew = new ArrayList<>();
                    for (int i = 0; i < itemBeans.size(); i++) {
                        fileIdsNew.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type);
                        // Every item's fileId, including those just rewritten, must parse as an
                        // integer here; a non-numeric fileId throws NumberFormatException.
                        badgeInfo.imgIdList.add(Integer.valueOf(itemBeans.get(i).fileId));
                        // Assigns the list reference, not a copy, so later changes to
                        // fileIdparamsList show through badgeInfo.
                        badgeInfo.fileParamsList = fileIdparamsList;
                    }
                    if (mListener != null) {
                        mListener.OnUploadSucceed(badgeInfo,mCount);
                    }
                    break;
                case UPLOAD_ERROR: {
                    // sendHandleError always sets this key, falling back to fixed text when no
                    // message was given.
                    String errStr = msg.getData().getString("errorStr");
                    Log.e("run", "" + errStr);
                    Toast.makeText(mContext, "" + errStr, 1500).show();
                    if (mListener != null) {
                        mListener.OnUploadFail();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };


    @SuppressWarnings("rawtypes")
    public static void uploadAnswerFile(Context context , ArrayList<UploadFileBean> datas, BadgeInfo bInfo, int count,
           List<String> picList, List<String> audioList, List<String> videoList, List<String> videoImgList, OnUploadListener listener) {
        // Posts to a Handler on the calling thread's looper, so the caller must run on a looper
        // thread. All state is reset inside the runnable, 200 ms later, not at call time.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mListener = listener;
                mContext = context;
                itemBeans = datas;
                badgeInfo = bInfo;
                mCount = count;
                fileIdS = new ArrayList<>();
                itemFileTypeTags = new ArrayList<>();
                itemLocalFileTypeTags = new ArrayList<>();
                fileIdparamsList = new ArrayList<>();
                pictureMaterialIds = new ArrayList<>();
                imgFileIds = new ArrayList<>();
                audioFileIds = new ArrayList<>();
                videoFileIds = new ArrayList<>();
                videoFileImgs = new ArrayList<>();
                // Cleared through the passed-in bInfo so the handler's additions start from empty
                // on each call instead of piling onto an earlier run.
                bInfo.imgIdList.clear();
                bInfo.fileParamsList.clear();

                if (itemBeans != null) {
                    for (int i = 0; i < itemBeans.size(); i++) {
                        // Local items get a blank slot in both lists and their type in
                        // itemLocalFileTypeTags, so the blanks appear in item order.
                        if (itemBeans.get(i).isLocal) {
                            itemLocalFileTypeTags.add(itemBeans.get(i).fileType);
                            fileIdS.add("");
                            fileIdparamsList.add("");
                        } else {
                            itemFileTypeTags.add(itemBeans.get(i).fileType);
                            // For uploaded items the slot text depends on type. Id 55 of type T
                            // gives "55_T"; audio adds "_audioDuration=" and the length; video
                            // adds "_url=" and videoImgUrl. Items of any other type are counted in
                            // itemFileTypeTags but get no slot.
                            if(itemBeans.get(i).type == UploadFileBean.TYPE_PICTURE){
                                fileIdS.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type);
                                pictureMaterialIds.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type);
                                fileIdparamsList.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type);
                            }else if(itemBeans.get(i).type == UploadFileBean.TYPE_AUDIO){
                                fileIdS.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type + "_audioDuration=" + itemBeans.get(i).audioLength);
                                pictureMaterialIds.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type);
                                fileIdparamsList.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type + "_audioDuration=" + itemBeans.get(i).audioLength);
                            }else if(itemBeans.get(i).type == UploadFileBean.TYPE_VIDEO){
                                fileIdS.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type + "_url=" + itemBeans.get(i).videoImgUrl);
                                pictureMaterialIds.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type);
                                fileIdparamsList.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type + "_url=" + itemBeans.get(i).videoImgUrl);
                            }
                        }
                    }
                }

                // The chain starts with the first non-empty list among pictures, audio and video,
                // and each success callback checks the lists after it, so empty lists are skipped.
                // For example, with no pictures but some audio and video, the order is audio,
                // video, thumbnails, then the merge message.
                if (picList.size() > 0) {
                    ImgUploadUtil.uploadNotifyImgs(context, picList, 167, new UploadImgListener() {
                        @Override
                        public void uploadImgSuccessListener(List<Integer> fileIds) {

                            if (fileIds != null && fileIds.size() > 0) {
                                // The queue is replaced only when ids come back; a null or empty
                                // result leaves it as the reset left it, empty.
                                imgFileIds.clear();
                                for (int i = 0; i < fileIds.size(); i++) {
                                    // Tags each id with 167, the same value passed to
                                    // uploadNotifyImgs; the handler strips these 4 characters
                                    // again.
                                    imgFileIds.add(fileIds.get(i) + "_" + 167);
                                }
                            }

                            // With pictures done, audio comes next if any was given; otherwise the
                            // chain goes straight to video or to the merge.
                            if (audioList.size() > 0) {
                                RecordUploadUtil.uploadRecord(context, audioList, new UploadImgListener() {
                                    @Override
                                    public void uploadImgSuccessListener(List<Integer> fileIds) {
                                        if (fileIds != null && fileIds.size() > 0) {
                                            audioFileIds.clear();
                                            for (int i = 0; i < fileIds.size(); i++) {
                                                audioFileIds.add(fileIds.get(i) + "_" + 170);
                                            }
                                        }
                                        // With audio done, video comes next if any was given;
                                        // otherwise the merge message is sent now.
                                        if (videoList.size() > 0) {
                                            VideoUploadUtil.uploadVideo(context, videoList, new UploadImgListener() {
                                                @Override
                                                public void uploadImgSuccessListener(List<Integer> fileIds) {
                                                    // When the video upload reports no ids, neither the
                                                    // thumbnail upload nor the merge message follows, so
                                                    // neither listener method is called.
                                                    if (fileIds != null && fileIds.size() > 0) {
                                                        videoFileIds.clear();
                                                        for (int i = 0; i < fileIds.size(); i++) {
                                                            videoFileIds.add(fileIds.get(i) + "_" + 169);
                                                        }
                                                        // Thumbnails are uploaded with 210. Their URL list
                                                        // arrives through uploadVideoUrlListener, and the
                                                        // success callback then triggers the merge that
                                                        // reads that list.
                                                        VideoImgUploadUtil.uploadVideoImgs(context, videoImgList, 210, new UploadVideoImgListener() {
                                                            @Override
                                                            public void uploadVideoUrlListener(List<String> list) {
                                                                // Keeps the very list object the upload utility
                                                                // hands over, so the handler's removals shorten that
                                                                // list itself.
                                                                videoFileImgs = list;
                                                            }

                                                            @Override
                                                            public void uploadImgSuccessListener(List<Integer> fileIds) {
                                                                Log.e("run", "pic_audio_video");
                                                                Message msg = new Message();
                                                                msg.what = UPLOAD_PIC_AUDIO;
                                                                // Sends a message instead of merging here, so the
                                                                // merge runs on the handler's thread.
                                                                handler.sendMessage(msg);
                                                            }

                                                            @Override
                                                            public void uploadImgErrorListener(String errorMsg) {
                                                                // An error in any stage ends the chain; the later
                                                                // stages never start.
                                                                sendHandleError(errorMsg);
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void uploadImgErrorListener(String errorMsg) {
                                                    sendHandleError(errorMsg);
                                                }
                                            }, 169);
                                        } else {
                                            Log.e("run", "pic_audio");
                                            Message msg = new Message();
                                            msg.what = UPLOAD_PIC_AUDIO;
                                            handler.sendMessage(msg);
                                        }
                                    }

                                    @Override
                                    public void uploadImgErrorListener(String errorMsg) {
                                        sendHandleError(errorMsg);
                                    }
                                }, 170);
                            } else {
                                // Pictures done and no audio: video next, or the merge if there is
                                // no video either.
                                if (videoList.size() > 0) {
                                    VideoUploadUtil.uploadVideo(context, videoList, new UploadImgListener() {
                                        @Override
                                        public void uploadImgSuccessListener(List<Integer> fileIds) {
                                            if (fileIds != null && fileIds.size() > 0) {
                                                videoFileIds.clear();
                                                for (int i = 0; i < fileIds.size(); i++) {
                                                    videoFileIds.add(fileIds.get(i) + "_" + 169);

                                                }
                                                VideoImgUploadUtil.uploadVideoImgs(context, videoImgList, 210, new UploadVideoImgListener() {
                                                    @Override
                                                    public void uploadVideoUrlListener(List<String> list) {
                                                        videoFileImgs = list;
                                                    }

                                                    @Override
                                                    public void uploadImgSuccessListener(List<Integer> fileIds) {
                                                        Log.e("run", "pic__video");
                                                        Message msg = new Message();
                                                        msg.what = UPLOAD_PIC_AUDIO;
                                                        handler.sendMessage(msg);
                                                    }

                                                    @Override
                                                    public void uploadImgErrorListener(String errorMsg) {
                                                        sendHandleError(errorMsg);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void uploadImgErrorListener(String errorMsg) {
                                            sendHandleError(errorMsg);
                                        }
                                    }, 169);
                                } else {
                                    // Only pictures were requested, so the merge follows at once.
                                    Log.e("run", "pic");
                                    Message msg = new Message();
                                    msg.what = UPLOAD_PIC_AUDIO;
                                    handler.sendMessage(msg);
                                }
                            }

                        }

                        @Override
                        public void uploadImgErrorListener(String errorMsg) {
                            sendHandleError(errorMsg);
                        }
                    });

                } else {
                    // No pictures, so the chain starts with audio, then video if given.
                    if (audioList.size() > 0) {
                        RecordUploadUtil.uploadRecord(context, audioList, new UploadImgListener() {
                            @Override
                            public void uploadImgSuccessListener(List<Integer> fileIds) {
                                if (fileIds != null && fileIds.size() > 0) {
                                    audioFileIds.clear();
                                    for (int i = 0; i < fileIds.size(); i++) {
                                        audioFileIds.add(fileIds.get(i) + "_" + 170);
                                    }
                                }
                                // Same video and thumbnail steps as in the picture branch, reached
                                // after audio.
                                if (videoList.size() > 0) {
                                    VideoUploadUtil.uploadVideo(context, videoList, new UploadImgListener() {
                                        @Override
                                        public void uploadImgSuccessListener(List<Integer> fileIds) {
                                            if (fileIds != null && fileIds.size() > 0) {
                                                videoFileIds.clear();
                                                for (int i = 0; i < fileIds.size(); i++) {
                                                    videoFileIds.add(fileIds.get(i) + "_" + 169);

                                                }
                                                VideoImgUploadUtil.uploadVideoImgs(context, videoImgList, 210, new UploadVideoImgListener() {
                                                    @Override
                                                    public void uploadVideoUrlListener(List<String> list) {
                                                        videoFileImgs = list;
                                                    }

                                                    @Override
                                                    public void uploadImgSuccessListener(List<Integer> fileIds) {
                                                        Log.e("run", "audio_video");
                                                        Message msg = new Message();
                                                        msg.what = UPLOAD_PIC_AUDIO;
                                                        handler.sendMessage(msg);
                                                    }

                                                    @Override
                                                    public void uploadImgErrorListener(String errorMsg) {
                                                        sendHandleError(errorMsg);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void uploadImgErrorListener(String errorMsg) {
                                            sendHandleError(errorMsg);
                                        }
                                    }, 169);
                                } else {
                                    Log.e("run", "audio");
                                    Message msg = new Message();
                                    msg.what = UPLOAD_PIC_AUDIO;
                                    handler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void uploadImgErrorListener(String errorMsg) {
                                sendHandleError(errorMsg);
                            }
                        }, 170);
                    } else {
                        // Neither pictures nor audio, so the chain is video followed by
                        // thumbnails.
                        if (videoList.size() > 0) {
                            VideoUploadUtil.uploadVideo(context, videoList, new UploadImgListener() {
                                @Override
                                public void uploadImgSuccessListener(List<Integer> fileIds) {
                                    if (fileIds != null && fileIds.size() > 0) {
                                        videoFileIds.clear();
                                        for (int i = 0; i < fileIds.size(); i++) {
                                            videoFileIds.add(fileIds.get(i) + "_" + 169);

                                        }
                                        VideoImgUploadUtil.uploadVideoImgs(context, videoImgList, 210, new UploadVideoImgListener() {
                                            @Override
                                            public void uploadVideoUrlListener(List<String> list) {
                                                videoFileImgs = list;
                                            }

                                            @Override
                                            public void uploadImgSuccessListener(List<Integer> fileIds) {
                                                Log.e("run", "video");
                                                Message msg = new Message();
                                                msg.what = UPLOAD_PIC_AUDIO;
                                                handler.sendMessage(msg);
                                            }

                                            @Override
                                            public void uploadImgErrorListener(String errorMsg) {
                                                sendHandleError(errorMsg);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void uploadImgErrorListener(String errorMsg) {
                                    sendHandleError(errorMsg);
                                }
                            }, 169);
                        } else {
                            // All three lists are empty: this only logs, no message is sent and
                            // the listener is never called.
                            Log.e("run", "文件数据异常");
                        }
                    }

                }

            }
        }, 200);
    }

    /**
     * Wraps an upload error in an UPLOAD_ERROR message for the handler, substituting fixed
     * fallback text when errorMsg is null so the handler always gets a string to toast.
     */
    private static void sendHandleError(String errorMsg) {
        Message msg = new Message();
        msg.what = UPLOAD_ERROR;
        Bundle b = new Bundle();
        if (errorMsg != null) {
            b.putString("errorStr", errorMsg);
        } else {
            b.putString("errorStr", "资源文件上传失败");
        }
        msg.setData(b);
        handler.sendMessage(msg);
    }


    public void setOnDelBtnClickListener(OnUploadListener listener) {
        this.onUploadListener = listener;
    }
}
