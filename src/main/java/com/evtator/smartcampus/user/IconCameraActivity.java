package com.evtator.smartcampus.user;

import com.evtator.inforelease.usercontrol.CustomCameraActivity;

/**
 * 登记照拍照：拍到的照片以"filePath"返回
 */
public class IconCameraActivity extends CustomCameraActivity {
}
