/*
 * Plain stand-in for VideoProcessor's com.hw.videoprocessor.VideoProcessor (no registry serves the
 * library). Scaling a video and re-encoding it at another bitrate takes a MediaCodec transcoder
 * with a GL scaler, far more than its one caller; this stand-in writes the input video to the
 * output path unchanged, so the code around it runs on the copy.
 */
package com.hw.videoprocessor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VideoProcessor {

    private VideoProcessor() {
    }

    public static Processor processor(Context context) {
        return new Processor();
    }

    public static final class Processor {

        private String mInput;
        private String mOutput;
        private int mOutWidth;
        private int mOutHeight;
        private int mBitrate;

        public Processor input(String input) {
            mInput = input;
            return this;
        }

        public Processor output(String output) {
            mOutput = output;
            return this;
        }

        /** The size and bitrate asked for; not applied by this stand-in. */
        public Processor outWidth(int width) {
            mOutWidth = width;
            return this;
        }

        public Processor outHeight(int height) {
            mOutHeight = height;
            return this;
        }

        public Processor bitrate(int bitrate) {
            mBitrate = bitrate;
            return this;
        }

        public void process() throws IOException {
            if (mInput == null || mOutput == null) {
                throw new IOException("input and output must be set");
            }
            File out = new File(mOutput);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(mInput); OutputStream os = new FileOutputStream(out)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    os.write(buffer, 0, n);
                }
            }
        }
    }
}
