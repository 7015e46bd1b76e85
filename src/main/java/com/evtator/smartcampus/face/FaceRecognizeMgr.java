/*
 * Builds a student's face-image folder by joining the image root and the id with a slash, e.g.
 * "img" and "42" give "img/42".
 */
package com.evtator.smartcampus.face;

/**
 * 学生人脸图片的存放位置
 */
public class FaceRecognizeMgr {

    /**
     * 学生人脸图片的文件夹：图片目录下以学生id命名
     */
    public static String getImageDir(String imgPath, String empId) {
        return imgPath + "/" + empId;
    }
}
