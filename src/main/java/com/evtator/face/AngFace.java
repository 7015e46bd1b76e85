/*
 * Java wrapper around a native face detection and recognition engine. It keeps the engine's handle
 * in mNativeObj and passes that handle with every call. The constructor copies three model assets
 * into the app's private cascade directory, creates the native object from the asset manager and
 * those paths, deletes the copies, and sets a minimum face size of 60. OpenCV Mat and MatOfRect
 * arguments are passed as their native addresses, so the native code reads and writes the caller's
 * own matrices. release destroys the native object and resets the handle to 0.
 */
package com.evtator.face;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;

public class AngFace {
    private static final String TAG = "AngFace";
    private long mNativeObj = 0;

	static {
		// The three libraries load once, when the class is first initialized. If one is missing,
		// an UnsatisfiedLinkError is thrown at that point.
		System.loadLibrary("facereco");
		System.loadLibrary("angDnn");
		System.loadLibrary("opencv_java4");
	}
	
	public AngFace(Context context, String list) {
		// list is passed unchanged to the native side. If anything throws before
		// nativeCreateObject returns, the exception is only printed and mNativeObj stays 0, so
		// later calls pass 0 as the handle.
		try {
			File dcuFile          = initFile(context,"mobile.bin");
			File frontalXmlFile   = initFile(context,"frontal.xml");
			File frontalBinFile   = initFile(context,"frontal.bin");
			File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
			// Only the cascade directory path and frontal.xml's path are passed to the native
			// code. The other two copies sit in that same directory under their asset names while
			// creation runs.
			mNativeObj = nativeCreateObject(context.getAssets(),list,cascadeDir.getAbsolutePath(),frontalXmlFile.getAbsolutePath());
			// The copies are deleted straight after creation, so any later native access to those
			// paths finds no file.
			dcuFile.delete();
			frontalXmlFile.delete();
			frontalBinFile.delete();
			
			setMinFaceSize(60);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Streams an asset into cascade/<name> in 4096-byte chunks, overwriting any existing file. On
	 * IOException the stack trace is printed and the File is still returned, possibly pointing at
	 * a partly written file. If open throws, for example because the asset name does not exist,
	 * the method returns null.
	 */
	File initFile(Context context,String inFile) {
		InputStream is = null;
		FileOutputStream os = null; 
		File file = null;
		try {
			is = context.getResources().getAssets().open(inFile);
			File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
			file = new File(cascadeDir, inFile);
			os = new FileOutputStream(file);
			
			byte[] buffer = new byte[4096];
			int bytesRead;
			// read returns -1 only at end of stream. A short read writes just bytesRead bytes, so
			// the file never gets stale bytes left in the buffer.
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	public void start() {
		nativeStart(mNativeObj);
	}
	
	public void stop() {
		nativeStop(mNativeObj);
	}
	
	public void setMinFaceSize(int minSize) {
	    nativeSetMinFaceSize(mNativeObj, minSize);
    }

	public void setMaxFaceSize(int maxSize) {
	    nativeSetMaxFaceSize(mNativeObj, maxSize);
	}
	
	public void setSimilarityThreshold(float similarityValue) {
	    nativeSetSimilarityThreshold(mNativeObj, similarityValue);
	}
	
	public void updateDirs(String dirs) {
		nativeUpdateDirs(mNativeObj, dirs);
	}

	public int detect(Mat inputImage,MatOfRect objectsFound,Mat inputImageGray,Mat scaledImage) {
		// Only the native addresses are passed, so each Mat must stay alive and unreleased until
		// the call returns.
		return nativeDetect(mNativeObj,inputImage.getNativeObjAddr(),objectsFound.getNativeObjAddr(),inputImageGray.getNativeObjAddr(),scaledImage.getNativeObjAddr());
	}

	public void recognizer(Mat rgba,MatOfRect faces,int what) {
		nativeRecognizer(mNativeObj,rgba.getNativeObjAddr(),faces.getNativeObjAddr(),what);
	}
	
	public int getFaceInfo(Mat rgba,Mat info) {
		return nativeGetFaceInfo(mNativeObj,rgba.getNativeObjAddr(),info.getNativeObjAddr());
	}
	
	public void enableRecognition(boolean enable) {
	    nativeEnableRecognition(mNativeObj, enable);
	}

	public float cosineDistance(Mat feature1,Mat feature2) {
	    return nativeCosineDistance(mNativeObj,feature1.getNativeObjAddr(), feature2.getNativeObjAddr());
	}

	public int getFrontFace(Mat input,Mat output) {
	    return nativeGetFrontFace(mNativeObj,input.getNativeObjAddr(), output.getNativeObjAddr());
	}

	public boolean featureFinished() {
        return nativeFeatureFinished(mNativeObj);
    }

    public int featureTotal() {
        return nativeFeatureTotal(mNativeObj);
    }

    public void setTopMax(int maxFaceIndex) {
        nativeSetTopMax(mNativeObj, maxFaceIndex);;
    }

    public void setSaveMode(String dir, int mode) {
        nativeSetSaveMode(mNativeObj, dir, mode);
    }
	
	public void release() {
		// Resetting the handle after destroy means later calls pass 0 instead of a freed address.
		// A second release passes 0 to nativeDestroyObject.
		nativeDestroyObject(mNativeObj);
		mNativeObj = 0;
	}
	private static native long nativeCreateObject(AssetManager mgr,String list,String path, String frontalXmlPath);
	private static native void nativeStart(long thiz);
	private static native void nativeStop(long thiz);
	private static native int nativeDetect(long thiz, long inputImage, long objectsFound, long inputImageGray, long scaledImage);
    private static native void nativeDestroyObject(long thiz);
    private static native void nativeSetMinFaceSize(long thiz, int minSize);
    private static native void nativeSetMaxFaceSize(long thiz, int maxSize);
    private static native void nativeSetBlurThreshold(long thiz, float threshold);
    private static native void nativeSetSimilarityThreshold(long thiz, float similarityValue);
    private static native void nativeUpdateDirs(long thiz, String rsaKey);
    private static native int nativeRecognizer(long thiz,long addrRgba,long addrRowAny,int what);
    private static native int nativeGetFaceInfo(long thiz,long addrRgba,long addrRowAny);
    private static native void nativeEnableRecognition(long thiz, boolean enable);
    private static native float nativeCosineDistance(long thiz,long feature1,long feature2);
    private static native int nativeGetFrontFace(long thiz, long addrRgba,long swapRgba);

	private static native boolean nativeFeatureFinished(long thiz);

	private static native int nativeFeatureTotal(long thiz);

	private static native void nativeSetTopMax(long thiz, int topford);

    private static native void nativeSetSaveMode(long thiz, String dir,int mode);
}
