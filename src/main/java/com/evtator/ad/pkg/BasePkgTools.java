/*
 * Drives a packaging job one step at a time on the main thread, and holds shared file and XML
 * helpers. A subclass implements doNextStep, switching on mNextStep, and calls postDoNextStep to
 * queue the next step; mNextStep only advances after the step returns. Progress and the final
 * result reach the registered listener through mHandler, so listener methods always run on the
 * main thread, whatever thread the last step reports from.
 */
package com.evtator.ad.pkg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Makes a package step by step: each postDoNextStep runs doNextStep for mNextStep on the main
 * thread and moves mNextStep on; the last step reports through mProgress.
 */
public abstract class BasePkgTools {

    public interface OnPackListener {
        void onProgress(int progress);

        void onFinished(int ret);
    }

    protected int mNextStep;
    private OnPackListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Handed to the last step; passes its progress and end on to the listener. */
    protected final OnPackListener mProgress = new OnPackListener() {
        @Override
        public void onProgress(int progress) {
            notifyProgress(progress);
        }

        @Override
        public void onFinished(final int ret) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFinished(ret);
                    }
                }
            });
        }
    };

    public void setOnPackListener(OnPackListener listener) {
        mListener = listener;
    }

    protected abstract void doNextStep();

    protected void postDoNextStep() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                doNextStep();
                // Incremented after doNextStep returns, so a step that posts the next one still
                // sees its own index, and the posted run, queued behind this one, sees the new
                // value.
                mNextStep++;
            }
        });
    }

    protected void notifyProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onProgress(progress);
                }
            }
        });
    }

    public static void deleteDir(File dir) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion;
        // the result of delete is ignored.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    public static boolean saveXml(Document doc, File file) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(file));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
