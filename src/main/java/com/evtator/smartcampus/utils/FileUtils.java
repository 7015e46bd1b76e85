/*
 * Manages the app's scratch folder on external storage for video-related temporary files, and
 * moves files between paths. createOrExistsDir prepares folders, deleteFilesInDir and
 * clearVideoFile empty them, and saveBitmapFile writes JPEGs into the folder.
 */
package com.evtator.smartcampus.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** 视频缩略图等临时文件的目录 */
	public static File getVideoDir() {
		return new File(Environment.getExternalStorageDirectory(), "smartcampus/video");
	}

	public static boolean createOrExistsDir(File file) {
		// True when the path is already a directory or mkdirs creates it along with its parents.
		// False for null, or when a plain file already holds that name.
		return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
	}

	/** 删除目录里的文件与子目录，目录本身保留 */
	public static boolean deleteFilesInDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return false;
		}
		File[] files = dir.listFiles();
		boolean ok = true;
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subfolders are emptied first because File.delete removes only empty
					// directories. The &= keeps deleting after a failure but still reports it.
					ok &= deleteFilesInDir(file);
				}
				ok &= file.delete();
			}
		}
		return ok;
	}

	/** 清掉视频临时文件 */
	public static void clearVideoFile() {
		deleteFilesInDir(getVideoDir());
	}

	/**
	 * 把文件移到destPath(覆盖已有的)；不能改名时复制后删除源文件
	 */
	public static boolean moveFile(String srcPath, String destPath) {
		File src = new File(srcPath);
		File dest = new File(destPath);
		if (!src.exists()) {
			return false;
		}
		createOrExistsDir(dest.getParentFile());
		if (dest.exists()) {
			// The target is cleared first so renameTo has a free destination. If it still exists,
			// Files.copy throws and the method returns false.
			dest.delete();
		}
		if (src.renameTo(dest)) {
			return true;
		}
		try {
			java.nio.file.Files.copy(src.toPath(), dest.toPath());
		} catch (IOException e) {
			return false;
		}
		return src.delete();
	}

	/**
	 * 把图片存成视频临时目录里的jpg文件；bitmap为null或写不了时为null
	 */
	public static File saveBitmapFile(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File dir = getVideoDir();
		createOrExistsDir(dir);
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			return file;
		} catch (IOException e) {
			return null;
		}
	}
}
