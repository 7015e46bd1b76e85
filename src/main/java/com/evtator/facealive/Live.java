/*
 * Tracks faces across camera frames by sequence id and runs a native liveness scorer on faces that
 * are large enough and centred inside a target rectangle. Each frame, updateAll ages every tracked
 * face, sorts the frame's faces by area, submits a background detection for new faces or faces
 * marked NOT_ALIVE, refreshes each record through updateRect and drops faces missing for more than
 * maxLossFrames frames. Detection tasks run on a small thread pool, call the native scorer, write
 * score and state back into the shared concurrent map and may notify a listener. The constructor
 * allocates the native instance and loads the models listed in live/config.json, and release frees
 * it.
 */
package com.evtator.facealive;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;

public class Live {

    //init lib
    static {
        // Runs when the class is first used, so the native methods below are bound before any
        // instance calls them.
        System.loadLibrary("liveface");
    }

    private final static String TAG = "Live";

    /**
     * Keyed by face sequence id; it is read and written both by the thread calling updateAll and
     * by pool threads running detection tasks.
     */
    protected Map<Integer, Mankind> livenessMap = new ConcurrentHashMap<>();

    /**
     * A face's centre point must fall inside this region to qualify; the default covers a 720 by
     * 1280 frame.
     */
    Rect liveRect = new Rect(0, 0, 720, 1280);
    protected int maxLossFrames = 30; //frames a face may be missing before it is dropped
    /**
     * Used only in the constructor as both queue capacity and maximum pool size, so changing it
     * later has no effect.
     */
    int flQueueSize = 10;
    private LinkedBlockingQueue<Runnable> flThreadQueue;
    private ExecutorService flExecutor;

    /**
     * A face whose completed score stays below the threshold is sent for retest only while its
     * count is below this, so a face record gets at most three detections.
     */
    private int maxlivedetectcount = 3;
    private float liveThreshold = 0.915f;
    private int timeBetweenTwoLiveDetect = 300; //pause (ms) after a score below the threshold
    private boolean facelive_detection_on = true;
    /**
     * In pixels; a 150 by 150 box (22500) qualifies, a 140 by 140 box (19600) does not.
     */
    private int minArea = 20000;
    private SaveLiveListener saveliveListener = null;
    private boolean enablesave = false;
    private long nativeHandler = 0;

    /**
     * DETECT_FACE is set on creation and while a detection is pending, LIVEDETECT_COMPLETE by the
     * finished task, NOT_ALIVE by updateRect to ask for a retest.
     */
    public static enum MankindState {
        DETECT_FACE,
        NOT_ALIVE,
        LIVEDETECT_COMPLETE,
    }

    /**
     * One entry per object in the config JSON array, passed as a list to nativeLoadModel.
     */
    private static class ModelConfig {
        private float scale = 0f;
        private float shift_x = 0f;
        private float shift_y = 0f;
        private int height = 0;
        private int width = 0;
        private boolean org_resize = false;

        public ModelConfig() {
            scale = 0f;
            shift_x = 0f;
            shift_y = 0f;
            height = 0;
            width = 0;
            name = "";
            org_resize = false;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public float getShift_x() {
            return shift_x;
        }

        public void setShift_x(float shift_x) {
            this.shift_x = shift_x;
        }

        public float getShift_y() {
            return shift_y;
        }

        public void setShift_y(float shift_y) {
            this.shift_y = shift_y;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean getOrg_resize() {
            return org_resize;
        }

        public void setOrg_resize(boolean org_resize) {
            this.org_resize = org_resize;
        }

        private String name = "";
    }

    /**
     * Per-face record stored in livenessMap; its fields are written from both the frame thread and
     * pool threads without further locking.
     */
    public class Mankind {
        public int sequence;
        public Rect faceRect;
        public MankindState state;
        public int numFramesNotDetected;
        public float score;
        public int liveDetectCount;

        public Mankind(int sequence, Rect faceRect) {
            this.sequence = sequence;
            this.faceRect = faceRect;
            state = MankindState.DETECT_FACE;
            numFramesNotDetected = 0;
            score = 0f;
            liveDetectCount = 0;
        }
    }

    /**
     * Native failures are caught and printed, so the object is still built if model loading
     * throws. The pool keeps two core threads and only adds threads once the queue of flQueueSize
     * is full; past that, DiscardPolicy silently drops new tasks.
     */
    public Live(AssetManager am) {
        try {
            nativeHandler = createInstance();
            nativeLoadModel(am, parseConfig(am));
        } catch (Exception e) {
            e.printStackTrace();
        }
        flThreadQueue = new LinkedBlockingQueue<>(flQueueSize);
        flExecutor = new ThreadPoolExecutor(2, flQueueSize, 0L, TimeUnit.MILLISECONDS, flThreadQueue, new ThreadPoolExecutor.DiscardPolicy());

    }

    /**
     * Centre uses integer division; for a rect at (100,200) sized 200 by 160 the centre is
     * (200,280) and area 32000, which passes with the defaults.
     */
    public boolean satisfyLiveCondition(Rect rect) {
        int x = rect.x + rect.width / 2;
        int y = rect.y + rect.height / 2;
        int area = rect.width * rect.height;
        Point facepoint = new Point(x, y);
        if ((area >= minArea) && liveRect.contains(facepoint))
            return true;
        else
            return false;
    }

    /**
     * score is a one-element out parameter; it is written only when the stored score has reached
     * the threshold, otherwise it keeps the 0 it was allocated with. A new face gets a record but
     * no score this frame.
     */
    public void updateRect(Rect rect, int sequence, float[] score) {
        // Live update
        Mankind mankind = livenessMap.get(sequence);
        if (mankind == null) {   // Add a new face
            Mankind newMankind = new Mankind(sequence, rect);
            livenessMap.put(sequence, newMankind);
        } else {                  // Update face rect
            mankind.faceRect = rect;
            //When the score reaches the set threshold, it is reported as a living body.
            if (mankind.score >= liveThreshold) {
                score[0] = mankind.score;
            }
            //Live detection is completed and the retest count is still below the maximum
            else if (mankind.state == MankindState.LIVEDETECT_COMPLETE && mankind.liveDetectCount < maxlivedetectcount) {
                // Re-arms detection: updateAll resubmits faces in NOT_ALIVE state on the next
                // frame.
                mankind.state = MankindState.NOT_ALIVE;
            }
            // Cancels the increment updateAll applied to every face at the start of the frame.
            mankind.numFramesNotDetected = 0;
        }
    }

    /**
     * Returns sequence id to score for faces meeting the live condition; 0 means not yet confirmed
     * live. With detection off, every id maps to 1 and nothing is tracked.
     */
    public Map<Integer, Float> updateAll(Rect[] rectarray, int[] sequencearray, Mat inputFrame) {
        Map<Integer, Float> resmap = new ConcurrentHashMap<>();
        int numFaces = sequencearray.length;
        if (!facelive_detection_on) {
            for (int point = 0; point < numFaces; point++) {
                resmap.put(sequencearray[point], 1f);
            }
            return resmap;
        }
        float[][] score = new float[numFaces][1];

        // Every face is aged first, so only faces seen this frame are reset to 0 in updateRect
        // while absent ones accumulate.
        for (Mankind mankind : livenessMap.values()) {
            mankind.numFramesNotDetected++;
        }

        if (sequencearray != null && rectarray != null) {
            // Sorts the caller's arrays in place; larger faces are submitted first, which matters
            // when the pool drops later submissions.
            sortByAreaDesc(sequencearray, rectarray);   // Need to sort in descending order according to the ares
            for (int i = 0; i < sequencearray.length; i++) {
                boolean islivecondition = satisfyLiveCondition(rectarray[i]);
                if (islivecondition) {
                    if (!livenessMap.containsKey(sequencearray[i]) || livenessMap.get(sequencearray[i]).state == MankindState.NOT_ALIVE) {//new face, or a retest of a face not found alive
                        // Copies the whole frame per request so each task owns its own buffer.
                        byte[] facedata = yuv(inputFrame);
                        Log.d("OpenFaceDemo", "start FaceLiveDetect");
                        // Height passed is two thirds of the Mat's rows, for example 1920 rows
                        // give 1280.
                        requestFaceLiveness(facedata, inputFrame.cols(), inputFrame.rows() * 2 / 3, rectarray[i], sequencearray[i], inputFrame);
                    }
                    updateRect(rectarray[i], sequencearray[i], score[i]);
                    resmap.put(sequencearray[i], score[i][0]);
                }
            }
        }

        // Remove invalid faceliveness
        for (Iterator<Map.Entry<Integer, Mankind>> it = livenessMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Mankind> entry = it.next();
            if (entry.getValue().numFramesNotDetected > maxLossFrames) {
                it.remove();
            }
        }
        return resmap;
    }

    /**
     * Insertion sort that moves each rect and its sequence id together; strict comparison keeps
     * equal areas in their original order, and areas 100, 300, 200 become 300, 200, 100.
     */
    private void sortByAreaDesc(int[] sequences, Rect[] rects) {  // Need to sort in descending order according to the ares
        for (int x = 1; x < rects.length; x++) {
            Rect r = rects[x];
            int s = sequences[x];
            int y = x - 1;
            while (y >= 0 && r.area() > rects[y].area()) {
                rects[y + 1] = rects[y];
                sequences[y + 1] = sequences[y];
                y--;
            }
            sequences[y + 1] = s;
            rects[y + 1] = r;
        }
    }

    /**
     * One detection request; if constructed with null data all fields stay null and run does
     * nothing.
     */
    public class FaceLivenessDetectRunnable implements Runnable {
        private byte[] data = null;
        private Rect rect = null;
        private float[] score = null;
        private int width, height, seq;
        private Mat inputFrame = null;

        private FaceLivenessDetectRunnable(byte[] data, Rect rect, int width, int height, int seq, Mat mat) {
            if (data == null) {
                return;
            }
            this.data = data;
            this.rect = rect;
            this.width = width;
            this.height = height;
            this.seq = seq;
            this.score = new float[1];
            this.inputFrame = mat;
        }

        @Override
        public void run() {

            if (this.data != null) {
                // Locks the task object itself, and each request is a new object, so tasks do not
                // exclude one another.
                synchronized (this) {
                    // Converts x, y, width, height into left, top, right, bottom;
                    // (100,200,200,160) becomes (100,200,300,360).
                    float[] box = new float[4];
                    box[0] = rect.x;
                    box[1] = rect.y;
                    box[2] = rect.x + rect.width;
                    box[3] = rect.y + rect.height;

                    this.score[0] = detect(data, width, height, 7, box);
                    Mankind mankind = livenessMap.get(seq);
                    if (mankind != null) {
                        mankind.score = this.score[0];
                        // The pool thread stays busy for the pause before the state turns
                        // complete, which delays any retest of a low-scoring face.
                        if (score[0] < liveThreshold) {
                            try {
                                Thread.sleep(timeBetweenTwoLiveDetect);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        int count = mankind.liveDetectCount;
                        if (mankind != null)
                            mankind.liveDetectCount = ++count;
                        // Marking complete lets the next updateRect either report the score or
                        // switch the face to NOT_ALIVE.
                        mankind.state = MankindState.LIVEDETECT_COMPLETE;
                    }
                    Log.d("opendemo", " score= " + this.score[0]);
                    // The listener is called on the pool thread, only when saving is enabled and
                    // the face record still exists.
                    if (enablesave) {
                        if (saveliveListener != null && mankind != null) {
                            saveliveListener.onSaveLive(mankind, inputFrame);
                        }
                    }
                }
            }
            data = null;
        }
    }

    /**
     * Setting DETECT_FACE keeps updateAll from resubmitting this face while the task is pending;
     * if the pool discards the task the state stays DETECT_FACE and the face is not resubmitted.
     */
    public void requestFaceLiveness(byte[] data, int width, int height, Rect rect, int seq, Mat inputFrame) {
        Mankind mankind = livenessMap.get(seq);
        if (mankind != null) {
            mankind.state = MankindState.DETECT_FACE;
        }
        flExecutor.execute(new FaceLivenessDetectRunnable(data, rect, width, height, seq, inputFrame));
    }

    /**
     * Buffer size is cols times rows times channels bytes, for example 720 by 1920 by 1 gives
     * 1382400; Mat.get into a byte array needs 8-bit elements.
     */
    public byte[] yuv(Mat input) {
        byte[] data = new byte[input.cols() * input.rows() * input.channels()];
        input.get(0, 0, data);
        return data;
    }

    /**
     * onCompleted is never invoked by this class; only onSaveLive is.
     */
    public interface SaveLiveListener {
        void onCompleted();

        void onSaveLive(Mankind mankind, Mat mat);
    }

    public void setLiveRect(Rect r) {
        liveRect = r;
    }

    public void setLiveThreshold(float score) {
        liveThreshold = score;
    }

    public void enableFaceLive(boolean enable) {
        facelive_detection_on = enable;
    }

    public void setMinarea(int area) {
        minArea = area;
    }

    public void setSaveLiveListener(SaveLiveListener li) {
        saveliveListener = li;
    }

    public void enableSave(boolean enable) {
        enablesave = enable;
    }

    /**
     * The float box corners are truncated to ints for the native call.
     */
    public final float detect(byte[] data, int width, int height, int pixel_format, float[] box) {
        return nativeDetectYuv(data, width, height, pixel_format, (int) box[0], (int) box[1], (int) box[2], (int) box[3]);
    }

    /**
     * Reads only the first line, so the whole JSON array must sit on one line. Missing keys give
     * an empty name, zero sizes, false for org_resize and NaN for the float fields, since
     * optDouble returns NaN.
     */
    private final List<ModelConfig> parseConfig(AssetManager am) throws Exception {
        final String config_file = "live/config.json";
        InputStream is = am.open(config_file);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String config = br.readLine();
        JSONArray jsonArray = new JSONArray(config);
        List<ModelConfig> configs = new ArrayList<ModelConfig>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ModelConfig modelConfig = new ModelConfig();
            modelConfig.setName(jsonObject.optString("name"));
            modelConfig.setWidth(jsonObject.optInt("width"));
            modelConfig.setHeight(jsonObject.optInt("height"));
            modelConfig.setScale((float) jsonObject.optDouble("scale"));
            modelConfig.setShift_x((float) jsonObject.optDouble("shift_x"));
            modelConfig.setShift_y((float) jsonObject.optDouble("shift_y"));
            modelConfig.setOrg_resize(jsonObject.optBoolean("org_resize"));
            configs.add(modelConfig);
        }
        return configs;
    }

    public long createInstance() {
        return allocate();
    }

    /**
     * Clears the stored handle after the native memory is freed.
     */
    public void release() {
        deallocate();
        nativeHandler = 0;
    }

    private native long allocate(); //分配内存

    private native void deallocate(); //释放内存

    private native float nativeDetectYuv(byte[] data, int width, int height, int pixel_format, int left, int top, int right, int bottom);

    /**
     * The constructor ignores the returned int.
     */
    private native int nativeLoadModel(AssetManager am, List<ModelConfig> configs);


}
