/*
 * Lets the user pick short mp4 or avi videos from the device media store and returns their paths
 * to the calling activity, compressing them first in one mode. After the permission and storage
 * checks, getImages starts a background scan that fills mAllImgs and mImageFloders. A handler
 * message then brings control back to the UI thread, which dismisses the progress dialog, shows
 * the all-videos folder in the grid and builds the folder popup. Choosing a folder rebuilds the
 * grid adapter but carries over the paths already selected. The confirm button, or a single tap in
 * single-pick mode, ends the activity with the chosen paths under SEL_VIDEO_STRING_EXTRA.
 */
package com.evtator.inforelease.widget;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.R;
import com.evtator.inforelease.plan.create.pictureAdd.ImageFloder;
import com.evtator.inforelease.plan.create.pictureAdd.ImgFileOrder;
import com.evtator.inforelease.plan.create.pictureAdd.ListImageDirPopupWindow;
import com.evtator.inforelease.util.CompressVideoUtils;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ReaderUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.widgets.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the folder popup's selection listener, so choosing a folder there calls selected with
 * that folder.
 */
public class BaseVideoSelActivity extends CustomTitleActivity implements
        ListImageDirPopupWindow.OnImageDirSelected {
	/**
	 * Result key whose value is an ArrayList of path strings; a tap in single-pick mode returns a
	 * one-element list, and compress mode returns the compressed paths instead of the originals.
	 */
	public static final String SEL_VIDEO_STRING_EXTRA = "sel_video";
    public static final String MAX_COUNT_INT_EXTRA = "max_count";

    private TextView mImageCount;
    protected NewVideoSelAdapter mAdapter;
    /**
     * Folder entries filled by the scan. Once a scan has finished, index 0 is always the
     * all-videos entry, and the real folders follow in the order they were first met.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    /**
     * Every accepted video path, newest first, with the literal marker "camera" at index 0 unless
     * in single-pick mode. The scan thread writes it, and the UI thread reads it whenever a folder
     * is shown.
     */
    private ArrayList<String> mAllImgs = new ArrayList<String>();

    private int mScreenHeight;//屏幕高度

    private ListImageDirPopupWindow mListImageDirPopupWindow;//弹出窗
    private ProgressDialog mProgressDialog;//进度对话框
    private TextView mChooseDir;
    private GridView mGirdView;

    private RelativeLayout mBottomLy;

    private int mSelectPictureType; //选择方式 0 多选 1 单选 2 选择后压缩视频

    /**
     * Set in onDestroy so that a scan finishing after the activity is gone does not touch its
     * dialog or views.
     */
    private boolean mDestroyed = false;

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there.
     * The message code is not inspected: any message means the scan has finished.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mDestroyed) {
                return;
            }
            mProgressDialog.dismiss();
            data2View();
            initListDirPopupWindw();
        }
    };
    /**
     * Longest accepted clip in seconds: 15 by default and 60 in compress mode (type 2). It is used
     * both to filter the scan and as the camera recording limit.
     */
    private int videoDuration = 15;

    /**
     * 为弹出窗实现数据
     */
    private void data2View() {
        // Index 0 is the all-videos entry that the scan inserts last, so the list is never empty
        // here, even when no video was found.
        selected(mImageFloders.get(0));
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // The popup spans the full width and 70% of the screen height; for example, a 1920 px
        // screen gives 1344 px.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders, LayoutInflater.from(this).inflate(
                R.layout.list_dir, null));

        // Undoes the 0.5 dimming that the bottom-bar click applies when it shows the popup.
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 恢复背景亮度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    /**
     * Request code matched in onRequestPermissionsResult so that loading resumes after the user
     * answers the permission prompt.
     */
    private int MY_PERMISSIONS_REQUEST_CAMERA = 100;

    /**
     * 检查相机和存储权限，未授予时申请
     */
    private boolean hasAuthority() {
        // If any one of the three permissions is missing, it requests all three and returns false,
        // which stops getImages. Loading restarts only from onRequestPermissionsResult, once every
        // permission is granted.
        LogHelper.d("-----initAuthority--------");
        String permissions[] = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if ((ContextCompat.checkSelfPermission(this, permissions[0])
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, permissions[1])
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, permissions[2])
                != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, R.string.permission, 2000).show();
            ActivityCompat.requestPermissions(this,
                    permissions
                    ,
                    MY_PERMISSIONS_REQUEST_CAMERA
            );
            return false;
        } else {
            LogHelper.d("Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
            LogHelper.d("Build.VERSION_CODES.M " + Build.VERSION_CODES.M);
            return true;
        }
    }

    /**
     * Upper bound on how many videos may be selected; it is read from the intent and handed to
     * each new adapter as maxLength.
     */
    public int mMaxPictureCount = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // An empty or short result array, for example when the prompt is cancelled, counts as
            // a denial. All three permissions must be granted before the scan is retried.
            if (grantResults.length >= 3 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                getImages();
            } else {
                Toast.makeText(this, "相关权限被拒绝！", 1500).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_picture_layout);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        mMaxPictureCount = getIntent().getIntExtra(MAX_COUNT_INT_EXTRA, 1);
        mSelectPictureType = getIntent().getIntExtra("pic_select_type", 0);
        LogHelper.d("mMaxPictureCount:" + mMaxPictureCount);
        if (mSelectPictureType == 2) {
            videoDuration = 60;
        }
        // The toast reports the same limit that the scan filter and the camera intent use, so it
        // reads 15 or 60 depending on the mode.
        ToastUtils.showLongToast("仅支持" + videoDuration + "秒以内的视频");
        initTitleBar("选择视频");
        // The confirm button copies the adapter's selection into a new list, so clearing the
        // adapter's list in onDestroy leaves the returned list untouched.
        setTitleNextBtnClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter == null) {
                    return;
                }
                ArrayList selected = new ArrayList<String>();
                for (int i = 0; i < mAdapter.mSelectedImage.size(); i++) {
                    selected.add(mAdapter.mSelectedImage.get(i));
                }

                if (mSelectPictureType == 2) {
                    showProgressDialog();
                    // Compression takes the selected paths and reports through a callback. Both
                    // callback branches switch to the UI thread with runOnUiThread before touching
                    // the dialog or finishing. On error the activity stays open and the selection
                    // is kept.
                    CompressVideoUtils.compressVideo(BaseVideoSelActivity.this, selected, new CompressVideoUtils.CallBack() {
                        @Override
                        public void onResult(List<String> pathList) {
                            ArrayList compressPath = new ArrayList<String>();
                            for (int i = 0; i < pathList.size(); i++) {
                                compressPath.add(pathList.get(i));
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    Intent intent = new Intent();
                                    intent.putExtra(SEL_VIDEO_STRING_EXTRA, compressPath);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    ToastUtils.showShortToast("视频文件压缩失败");
                                }
                            });
                        }
                    });
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(SEL_VIDEO_STRING_EXTRA, selected);
                    setResult(Activity.RESULT_OK, intent);
                    BaseVideoSelActivity.this.finish();
                }
            }
        });
        // In single-pick mode a tap returns the video at once, so the confirm button is hidden.
        if (mSelectPictureType == 1) {
            setTitleNextBtnHide();
        }
        initView();
        getImages();
        // Creates the app's external photo directory when it does not exist yet; scanImages
        // compares folder paths against this same directory.
        String path = ImageUtils.getExternalPhotoDirectory();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Request code for the recording intent, checked in onActivityResult.
     */
    private int REQUEST_CODE_CAPTURE_CAMEIA = 1;//启动录像时request code

    private void scanImages2() {
        mAllImgs.clear();
        final ArrayList<String> scanedDirs = new ArrayList<>();
        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        Cursor mCursor = mContentResolver.query(mImageUri,
                null,
                MediaStore.Video.Media.MIME_TYPE + "=? or "
                        + MediaStore.Video.Media.MIME_TYPE + "=?",
                new String[]{"video/mp4", "video/avi"},
                MediaStore.Video.Media.TITLE + " DESC");
        mImageFloders.clear();
        ImageUtils.getExternalPhotoDirectory();
        while (mCursor.moveToNext()) {
            String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            String realPath = path;
            //content路径转换，仅用于计算所在文件夹
            if (path.startsWith("content://")) {
                Uri uri = Uri.parse(path);
                realPath = ReaderUtils.getRealPathFromUri(this, uri);
            }
            String durantionStr = FileUtil.getPlayDuration(path);
            if (durantionStr == null) {
                continue;
            }
            long durantion = Integer.valueOf(durantionStr);
            if (durantion > (videoDuration + 1) * 1000) {
                continue;
            }
            String parentPath = "";
            if (realPath.contains("/")) {
                parentPath = realPath.substring(0, realPath.lastIndexOf("/"));
            }
            ImageFloder imageFloder = null;

            int index = -1;
            int result = -1;
            for (String dir : scanedDirs) {
                index++;
                if (dir.equals(parentPath)) {
                    result = index;
                    break;
                }
            }
            LogHelper.e("path:" + path);
            if (result < 0) {
                imageFloder = new ImageFloder();
                imageFloder.setDir(parentPath);
                imageFloder.setFirstImagePath(path);
                LogHelper.e("dirPath:" + parentPath);
                imageFloder.setUnit("个");
                mImageFloders.add(imageFloder);
                scanedDirs.add(parentPath);

            } else {
                if (mImageFloders.size() > result) {
                    imageFloder = mImageFloders.get(result);
                }
            }
            mAllImgs.add(path);
            imageFloder.setCount(imageFloder.getCount() + 1);
        }
        try {
            Collections.sort(mAllImgs, new ImgFilePathOrder());
        } catch (Exception ex) {

        }

        mCursor.close();
        if (mSelectPictureType != 1) {
            mAllImgs.add(0, "camera");
        }


        ImageFloder allImageFolder = new ImageFloder();
        allImageFolder.setAllImageFolder(true);
        allImageFolder.setName("所有视频");
        allImageFolder.setUnit("个");
        if (mSelectPictureType == 1) {
            allImageFolder.setCount(mAllImgs.size());

        } else {
            allImageFolder.setCount(mAllImgs.size() - 1);

        }
        if (mSelectPictureType == 1) {
            allImageFolder.setFirstImagePath(mAllImgs.get(0));

        } else {
            if (mAllImgs.size() > 1) {
                allImageFolder.setFirstImagePath(mAllImgs.get(1));
            }
        }
        mImageFloders.add(0, allImageFolder);
        mHandler.sendEmptyMessage(0x0110);
    }

    /**
     * Runs on the worker thread started by getImages and ends by posting to mHandler. It rebuilds
     * both shared lists from scratch, so a rescan replaces the earlier results.
     */
    private void scanImages() {
        mAllImgs.clear();
        final ArrayList<String> scanedDirs = new ArrayList<>();
        boolean needAddAppPhotos = true;
        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        Cursor mCursor = mContentResolver.query(mImageUri,
                null,
                MediaStore.Video.Media.MIME_TYPE + "=? or "
                        + MediaStore.Video.Media.MIME_TYPE + "=?",
                new String[]{"video/mp4", "video/avi"},
                MediaStore.Video.Media.TITLE + " DESC");
        mImageFloders.clear();
        String picPath = ImageUtils.getExternalPhotoDirectory();
        while (mCursor.moveToNext()) {
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
            File file = new File(path);
            // Rows whose file is gone or unreadable, or that have no parent folder or readable
            // duration, are dropped before they are counted.
            if (!file.exists() || !file.canRead()) {
                continue;
            }
            File parentFile = file.getParentFile();
            if (parentFile == null) {
                continue;
            }
            String parentPath = parentFile.getAbsolutePath();
            String durantionStr = FileUtil.getPlayDuration(path);
            if (durantionStr == null) {
                continue;
            }
            // Duration is in milliseconds, and one extra second is tolerated. With the 15 s limit
            // the cutoff is 16000, so a 15.9 s clip stays and a 16.2 s clip is dropped.
            long durantion = Integer.valueOf(durantionStr);
            if (durantion > (videoDuration + 1) * 1000) {
                continue;
            }
            ImageFloder imageFloder = null;

            int index = -1;
            int result = -1;
            // scanedDirs and mImageFloders are cleared together at the start and appended
            // together, so a match at position result in scanedDirs is the folder at the same
            // position in mImageFloders. The search is linear, so its cost grows with the number
            // of folders.
            for (String dir : scanedDirs) {
                index++;
                if (dir.equals(parentPath)) {
                    result = index;
                    break;
                }
            }
            LogHelper.e("path:" + path);
            if (result < 0) {
                imageFloder = new ImageFloder();
                imageFloder.setDir(parentPath);
                imageFloder.setFirstImagePath(path);
                LogHelper.e("dirPath:" + parentPath);
                imageFloder.setUnit("个");
                mImageFloders.add(imageFloder);
                scanedDirs.add(parentPath);
                // needAddAppPhotos records whether the app's own photo folder held a video; below
                // it is only written to the log.
                if (picPath.equals(parentPath)) {
                    needAddAppPhotos = false;
                }
            } else {
                if (mImageFloders.size() > result) {
                    imageFloder = mImageFloders.get(result);
                }
            }
            mAllImgs.add(path);
            imageFloder.setCount(imageFloder.getCount() + 1);
        }

        LogHelper.e("appPhotoDir:" + picPath + ",needAddAppPhotos:" + needAddAppPhotos);
        // Sorts newest first by file modification time. Any exception from the comparator is
        // ignored, and the list keeps whatever order it has at that point.
        try {
            Collections.sort(mAllImgs, new ImgFilePathOrder());
        } catch (Exception ex) {

        }

        mCursor.close();
        // The marker is added after sorting, so it is never compared as a file and always sits
        // first. The all-videos view passes it to the adapter as an ordinary entry.
        if (mSelectPictureType != 1) {
            mAllImgs.add(0, "camera");
        }


        ImageFloder allImageFolder = new ImageFloder();
        allImageFolder.setAllImageFolder(true);
        allImageFolder.setName("所有视频");
        allImageFolder.setUnit("个");
        // The count excludes the marker: with 5 videos in multi-pick mode, mAllImgs holds 6
        // entries and the count is 5.
        if (mSelectPictureType == 1) {
            allImageFolder.setCount(mAllImgs.size());

        } else {
            allImageFolder.setCount(mAllImgs.size() - 1);

        }
        if (mSelectPictureType == 1) {
            // In single-pick mode there is no marker, so an empty result leaves no cover.
            if (!mAllImgs.isEmpty()) {
                allImageFolder.setFirstImagePath(mAllImgs.get(0));
            }

        } else {
            // Index 1 is the newest real video; when only the marker is present, the folder gets
            // no cover.
            if (mAllImgs.size() > 1) {
                allImageFolder.setFirstImagePath(mAllImgs.get(1));
            }
        }
        // The all-videos entry is inserted only after the loop because inserting it earlier would
        // shift every folder index that the scanedDirs lookup relies on.
        mImageFloders.add(0, allImageFolder);
        mHandler.sendEmptyMessage(0x0110);
    }

    /**
     * Orders paths by descending last-modified time. File.lastModified returns 0 for a missing
     * file, so such paths sort last.
     */
    public class ImgFilePathOrder implements Comparator<String> {

        @Override
        public int compare(String s, String s2) {
            File file1 = new File(s);
            File file2 = new File(s2);
            if (file1.lastModified() > file2.lastModified()) {
                return -1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            }
            return 1;
        }
    }


    /**
     * 检查权限后，在子线程中利用ContentProvider扫描手机中的视频
     */
    private void getImages() {
        // Each call that passes the checks shows a new progress dialog and starts a new scan
        // thread. The dialog is dismissed by the handler when the scan posts its message.
        LogHelper.d("---getImages----");
        if (!hasAuthority()) {
            return;
        }
        // 判断有无SD卡
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.no_ex_storage, 1500).show();
            return;
        }
        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, getResources()
                .getString(R.string.adding_pictures));

        new Thread(new Runnable() {
            @Override
            public void run() {
                scanImages();
            }
        }).start();
        // The bottom-bar listener is installed only after the checks pass, so the folder popup
        // cannot be opened before a scan has started.
        initEvent();
    }

    /**
     * Collects every file below parent that ImageUtils.checkIsImageFile accepts, walking the tree
     * depth first.
     */
    private ArrayList<File> getImageListOnSys(File parent) {
        ArrayList<File> files = new ArrayList<File>();
        getFileList(parent, files);
        return files;
    }

    private void getFileList(File parent, ArrayList<File> fileList) {
        if (parent.isDirectory()) {
            File[] listFiles = parent.listFiles();
            // listFiles returns null for a directory that cannot be read, which is then skipped.
            if (listFiles == null) {
                return;
            }
            for (int i = 0; i < listFiles.length; i++) {
                getFileList(listFiles[i], fileList);
            }
        } else {
            if (ImageUtils.checkIsImageFile(parent.getPath())) {
                fileList.add(parent);
            }
        }

    }


    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);

        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
    }

    private void initEvent() {
        /**
         * 为底部的布局设置点击事件，弹出popupWindow
         */
        mBottomLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断数据是否刷新完成
                if (mImageFloders.size() == 1) {
                    return;
                }
                //是否初始化，没有初始化则点了回断，会崩
                if (mListImageDirPopupWindow == null) {
                    return;
                }

                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .5f;
                getWindow().setAttributes(lp);
            }
        });
    }

    // 添加图片onclick事件
    @SuppressWarnings("unchecked")
    private void setOnImageClickedListener() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setOnImageClickedListener(new NewVideoSelAdapter.OnImageClicked() {
            @Override
            public void onImageClicked(String path) {
                // In single-pick mode the tapped path is returned at once; otherwise the tap opens
                // VideoPlayActivity to preview the clip and leaves the selection to the adapter.
                if (mSelectPictureType == 1) {
                    if (mAdapter == null) {
                        return;
                    }

                    ArrayList<String> selList = new ArrayList<String>();

                    selList.add(path);
                    Intent intent = new Intent();
                    intent.putExtra(SEL_VIDEO_STRING_EXTRA, selList);
                    setResult(Activity.RESULT_OK, intent);
                    BaseVideoSelActivity.this.finish();

                } else {
                    startPicPreviewActivity(path);
                }

            }

        });
    }

    private void startPicPreviewActivity(String path) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("video_url", path);
        startActivity(intent);
    }

    /**
     * Returns the absolute paths of files directly inside mCurrentDir that checkIsImageFile
     * accepts, sorted with ImgFileOrder. It returns an empty list when File.list gives null, for
     * example when the path is not a directory.
     */
    private ArrayList<String> getImageList(String mCurrentDir) {
        ArrayList<String> imageList = new ArrayList<String>();
        final File mCurrentParentFile = new File(mCurrentDir);
        // 过滤出所有的图片
        String[] mImgs = mCurrentParentFile.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (ImageUtils.checkIsImageFile(filename))
                    return true;
                return false;
            }

        });
        if (mImgs == null) {
            return imageList;
        }
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < mImgs.length; i++) {
            File file = new File(mCurrentDir, mImgs[i]);
            files.add(file);
        }
        Collections.sort(files, new ImgFileOrder());
        for (int i = 0; i < files.size(); i++) {
            String path = files.get(i).getAbsolutePath();
            imageList.add(path);
        }

        return imageList;
    }


    /**
     * For the all-videos entry it copies mAllImgs, marker included, and drops repeated paths. For
     * a real folder it keeps the paths whose parent equals the folder's dir and overwrites the
     * folder's count with how many it found. The marker has no parent file, so it is skipped and
     * never reaches a folder view. The contains checks make both loops quadratic in the number of
     * videos.
     */
    private ArrayList<String> getImageListFromImageFolder(ImageFloder imageFolder) {
        ArrayList<String> imageList = new ArrayList<String>();

        if (imageFolder.isAllImageFolder()) {
            for (int i = 0; i < mAllImgs.size(); i++) {
                if (!imageList.contains(mAllImgs.get(i))) {
                    imageList.add(mAllImgs.get(i));
                }
            }
        } else {
            for (int j = 0; j < mAllImgs.size(); j++) {
                String path = mAllImgs.get(j);
                File file = new File(path);
                File parentFile = file.getParentFile();
                if (parentFile == null) {
                    LogHelper.d("imagepath:" + path);
                    continue;
                }
                String parent = parentFile.getAbsolutePath();
                if (parent != null && !imageList.contains(path) && parent.equals(imageFolder.getDir())) {

                    imageList.add(path);

                }
            }
            imageFolder.setCount(imageList.size());
        }


        return imageList;
    }

    /**
     * Rebuilds the adapter for the chosen folder. The previous adapter's mSelectedImage list
     * object is handed to the new one, so selections survive folder switches.
     */
    @Override
    public void selected(ImageFloder floder) {
        if (floder.isAllImageFolder()) {
            mChooseDir.setText(floder.getName());
        } else {
            floder.getDir();
        }

        List selectedImage = null;
        if (mAdapter != null) {
            selectedImage = mAdapter.mSelectedImage;
        }
        mAdapter = new NewVideoSelAdapter(BaseVideoSelActivity.this,
                getImageListFromImageFolder(floder), R.layout.add_picture_grid_item);
        if (mSelectPictureType == 1) {
            // Check boxes are hidden in single-pick mode because a tap returns the video directly.
            mAdapter.hideCheckbox = true;
        }
        if (selectedImage != null) {
            mAdapter.mSelectedImage = selectedImage;
        }

        mAdapter.setOnCamerClickedlistener(new NewVideoSelAdapter.OnCamerClicked() {

            @Override
            public void onCamerClicked() {
                getImageFromCamera();
            }
        });
        setOnImageClickedListener();
        mGirdView.setAdapter(mAdapter);
        mAdapter.maxLength = mMaxPictureCount;
        setOnImageClickedListener();
        mGirdView.setAdapter(mAdapter);
        // For a real folder, the count shown was just recomputed from mAllImgs by
        // getImageListFromImageFolder.
        if (floder.isAllImageFolder()) {
            if (floder.getCount() == 1) {
                mImageCount.setText("0个");
            } else {
                mImageCount.setText(floder.getCount() + "个");
            }
        } else {
            mImageCount.setText(floder.getCount() + "个");
        }
        mChooseDir.setText(floder.getName());
        // Closes the popup when the choice came from it. After the first scan, data2View runs
        // before initListDirPopupWindw, so the popup is still null there.
        if (mListImageDirPopupWindow != null && mListImageDirPopupWindow.isShowing()) {
            mListImageDirPopupWindow.dismiss();
        }
    }


    /**
     * EXTRA_DURATION_LIMIT takes seconds, so recording is capped at the same limit the scan
     * enforces, and quality 1 asks for high quality. The result comes back through
     * onActivityResult.
     */
    protected void getImageFromCamera() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoDuration);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(this, R.string.confirm_SDcard, 3000).show();
        }
    }

    /**
     * Path of a recorded clip, read by addImage.
     */
    private String mCapturePath = null;

    /**
     * Adds mCapturePath without a rescan and returns quietly if the file does not exist. The path
     * goes to index 1, just after the camera marker. The all-videos count goes up by one, and the
     * first folder whose dir text occurs in the path gets one more video and the new clip as its
     * cover. The clip is also preselected: with a limit of 1 it replaces the current selection;
     * otherwise it is added only while the selection is below the limit.
     */
    private void addImage() {

        File file = new File(mCapturePath);
        if (!file.exists()) {

            return;
        }

        mAllImgs.add(1, mCapturePath);

        ImageFloder allImageFolder = mImageFloders.get(0);
        allImageFolder.setCount(allImageFolder.getCount() + 1);
        for (ImageFloder floder : mImageFloders) {
            // Matching is by substring, so the first folder whose dir text appears anywhere in the
            // path wins, even if it is only a parent of the real folder.
            if (floder.getDir() != null && !floder.getDir().isEmpty() && mCapturePath.contains(floder.getDir())) {
                floder.setCount(floder.getCount() + 1);

                floder.setFirstImagePath(mCapturePath);
                break;
            }
        }

        if (mAdapter != null) {
            if (mAdapter.mSelectedImage != null) {
                if (!mAdapter.mSelectedImage.contains(mCapturePath)) {
                    if (mMaxPictureCount == 1) {
                        mAdapter.mSelectedImage.clear();
                        mAdapter.mSelectedImage.add(mCapturePath);
                    } else {
                        if (mAdapter.mSelectedImage.size() < mMaxPictureCount) {
                            mAdapter.mSelectedImage.add(mCapturePath);
                        }
                    }

                }
            }

        }
        mImageFloders.get(0).setFirstImagePath(mCapturePath);
        // Reselecting the all-videos entry rebuilds the grid so the new clip and updated counts
        // appear.
        selected(mImageFloders.get(0));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the recorder, including a cancel, triggers a full rescan, so the grid is
        // rebuilt from the media store again.
        if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
            getImages();

        }
    }

    /**
     * The flag and the removed messages keep a late scan from reaching the UI, and a showing
     * progress dialog is dismissed so it does not outlive the activity. The selection list is
     * cleared because that list object is shared by every adapter built in selected.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mAdapter != null && mAdapter.mSelectedImage.size() > 0) {
            mAdapter.mSelectedImage.clear();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
