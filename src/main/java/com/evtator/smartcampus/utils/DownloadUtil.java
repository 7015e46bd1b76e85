/*
 * Downloads a url into a local file with OkHttp, streaming the body to disk and reporting
 * percentage progress. OkHttp runs its callbacks off the main thread, so every listener call is
 * posted through mainHandler. A shared instance comes from get(). initNotifyDir must run before
 * getNotifyDir returns anything other than null.
 */
package com.evtator.smartcampus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载附件到本机文件；回调都在主线程
 */
public class DownloadUtil {

	/**
	 * Created lazily by get() and then reused, so all downloads share one OkHttpClient.
	 */
	private static DownloadUtil downloadUtil;
	private static File notifyDir;
	private final OkHttpClient okHttpClient = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface OnDownloadListener {
		void onDownloadSuccess(File file);

		/** @param progress 已下载的百分比 */
		void onDownloading(int progress);

		void onDownloadFailed(Exception e);
	}

	public static DownloadUtil get() {
		if (downloadUtil == null) {
			downloadUtil = new DownloadUtil();
		}
		return downloadUtil;
	}

	/** 通知、发布的附件放在应用的notify目录 */
	public static void initNotifyDir(Context context) {
		// getExternalFilesDir can return null when shared storage is unavailable; the internal
		// files dir is used instead.
		File base = context.getExternalFilesDir(null);
		notifyDir = new File(base != null ? base : context.getFilesDir(), "notify");
		FileUtils.createOrExistsDir(notifyDir);
	}

	public static File getNotifyDir() {
		return notifyDir;
	}

	public void download(String url, String destDir, String fileName, final OnDownloadListener listener) {
		Request request = new Request.Builder().url(url).build();
		// The target is destDir/fileName. FileOutputStream truncates an existing file, so a new
		// download replaces it.
		final File file = new File(destDir, fileName);
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				failed(listener, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				ResponseBody body = response.body();
				// A non-2xx code or a missing body fails with "HTTP" and the code, and the
				// response is closed before returning.
				if (!response.isSuccessful() || body == null) {
					failed(listener, new IOException("HTTP " + response.code()));
					response.close();
					return;
				}
				// contentLength is -1 when the server sends no length; total > 0 then fails below,
				// so no progress is reported.
				long total = body.contentLength();
				long sum = 0;
				byte[] buf = new byte[4096];
				// Makes sure the parent directory exists before the stream opens.
				FileUtils.createOrExistsDir(file.getParentFile());
				try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						sum += len;
						if (total > 0) {
							// Computed in long arithmetic, so large files do not overflow; 2048 of
							// 8192 bytes gives 25. A callback is posted after every read, so the
							// same percentage can arrive many times.
							final int progress = (int) (sum * 100 / total);
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onDownloading(progress);
								}
							});
						}
					}
					fos.flush();
				} catch (IOException e) {
					// A partly written file is deleted, so a failure never leaves a truncated file
					// behind.
					file.delete();
					failed(listener, e);
					return;
				} finally {
					// Closes the response on every path after the body has been read.
					response.close();
				}
				// Posted only after the stream has been closed by try-with-resources, so the file
				// is complete when the listener gets it.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onDownloadSuccess(file);
					}
				});
			}
		});
	}

	/**
	 * Posts the failure to the main thread, like the other listener calls.
	 */
	private void failed(final OnDownloadListener listener, final Exception e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadFailed(e);
			}
		});
	}
}
