/*
 * Converts between image files and OpenCV Mats: FileToMat decodes a file into a BGR Mat, and
 * MatToFile writes a Mat as a timestamp-named JPEG under the icon folder of the SD path.
 */
package com.evtator.smartcampus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtator.inforelease.util.FileUtil;

import java.io.File;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * opencv 工具类
 *
 */
public class OpencvUtils {

    private static String mImagePath = FileUtil.getSDPath()+"/icon/";

    private OpencvUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 图片转mat（BGR）
     * @param filePath
     * @return
     */
    public static Mat FileToMat(String filePath) {
        Bitmap bm = BitmapFactory.decodeFile(filePath);

        Mat image = new Mat();
        // bitmapToMat takes ARGB_8888 bitmaps, so the decoded bitmap is first copied into that
        // config, which gives an RGBA Mat.
        Utils.bitmapToMat(bm.copy(Bitmap.Config.ARGB_8888, true), image);

        // RGBA -> BGR
        Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2BGR);
        return image;

    }

    /**
     * mat转file 默认路径 SD卡/icon
     * @param image
     * @return
     */
    public static String MatToFile(Mat image){
        File f = new File(mImagePath);
        // mkdir creates only the last directory level, so the SD path itself must already exist.
        if(!f.exists()) f.mkdir();
        String fileName = System.currentTimeMillis()+".jpg";
        File file = new File(f.getAbsoluteFile() + File.separator, fileName);
        Imgcodecs.imwrite(file.getAbsolutePath(),image);
        return file.getPath();
    }

}
