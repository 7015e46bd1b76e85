/*
 * Lets the user browse the images and videos on the device in a three-column grid grouped by
 * folder, capture new ones with the system camera, and upload the chosen items to a server.
 * onCreate reads the launch extras and wires the confirm button and views. getMedias then checks
 * permissions and storage and starts the scan. The image and video scan callbacks fill the shared
 * lists mAllMedias and mMediaFloders, which updateDatasAndBackToMainLoop sorts and prefixes with a
 * camera tile and a combined folder before the grid is refreshed on the UI thread. Picking a
 * folder in the popup swaps the adapter's data, and a successful camera capture runs the whole
 * scan again. On confirm, selected images and selected videos go out as two separate multipart
 * uploads, each tagged with its own file type code.
 */
package com.evtator.inforelease.widget.pictureAdd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.R;
import com.evtator.inforelease.net.NetWorkRequest;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.PicPreviewActivity;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CommonPermissionDialog;
import com.evtator.inforelease.widget.VideoPlayActivity;
import com.evtator.inforelease.widget.pictureAdd.adapter.MediaItemAdapter;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaDatasObtainListener;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaDatasVM;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaFloder;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaItem;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaVideoItem;
import com.evtator.widgets.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaAddActivity extends CustomTitleActivity {

    private RecyclerView recyclerView;

    private static final String TAG = "MediaAddActivity";

    /**
     * Values of showType, read from the media_page_show_type extra; which scans run and what the
     * camera tile does both depend on it.
     */
    public static final int SHOW_TYPE_ALL = 0;
    public static final int SHOW_TYPE_IMAGE = 1;
    public static final int SHOW_TYPE_VIDEO = 2;

    private ProgressDialog mProgressDialog;
    private TextView mChooseDir;
    private TextView mImageCount;
    private RelativeLayout mBottomLy;
    private int mScreenHeight;
    protected MediaItemAdapter mAdapter;
    /**
     * Folder list behind the popup; after each scan index 0 is the combined folder built from
     * mAllMedias, and the rest follow in ascending item count.
     */
    private ArrayList<MediaFloder> mMediaFloders = new ArrayList<>();
    /**
     * Index into mMediaFloders of the folder shown in the grid; startPicPreviewActivity resolves
     * clicked positions against it.
     */
    private int currentSelectFloder = 0;
    /**
     * Every scanned item, newest first, with the camera tile inserted at index 0 after sorting.
     */
    private ArrayList<MediaItem> mAllMedias = new ArrayList<>();
    private int showType = SHOW_TYPE_ALL;
    /**
     * Sent as the fileType form field when images are uploaded; replaced by the
     * media_image_file_type extra when present, as the video code below is by
     * media_video_file_type.
     */
    private int mMediaImageType = 155;
    private int mMediaVideoType = 315;
    /**
     * Handed to the video scan; -1 is kept when the extra is absent.
     */
    private int mVideoDurationLimite = -1;

    /**
     * Request code that ties requestPermissions in hasAuthority to the check in
     * onRequestPermissionsResult.
     */
    private int MY_PERMISSIONS_REQUEST_CAMERA = 100;
    /**
     * The default of 1 applies only when the intent has no extras; otherwise max_count is read
     * with a fallback of 9, and initView hands the value to the adapter.
     */
    public int mMaxPictureCount = 1;

    /**
     * Request codes compared in onActivityResult to tell a photo capture from a video capture.
     */
    private int IMAGE_REQUEST_CODE_CAPTURE_CAMEIA = 1;
    private int VIDEO_REQUEST_CODE_CAPTURE_CAMEIA = 2;
    /**
     * Set by getImageFromCamera to the absolute path of the file the camera is asked to write.
     */
    String mCapturePath = "";
    String mCaptureName = "";
    private String mFilePath = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_add_layout);
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null){
            showType = extraBundle.getInt("media_page_show_type", SHOW_TYPE_ALL);
            mMediaImageType = extraBundle.getInt("media_image_file_type", 155);
            mMediaVideoType = extraBundle.getInt("media_video_file_type", 315);
            mVideoDurationLimite = extraBundle.getInt("media_video_duration_limite", -1);
            // Screen height is kept for sizing the folder popup; it is measured only in this
            // branch, so without extras it stays 0.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenHeight = dm.heightPixels;
            mMaxPictureCount = getIntent().getIntExtra("max_count", 9);
            if (showType == SHOW_TYPE_ALL || showType == SHOW_TYPE_VIDEO)
                ToastUtils.showLongToast("仅支持" + mVideoDurationLimite + "秒以内的视频");
        }else {
            // With no extras, an alert with an empty message is shown and the activity finishes
            // once it is dismissed; the setup below still runs in the meantime.
            showAlert(this,"",new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }

        LogHelper.d("mMaxPictureCount:" + mMaxPictureCount);

        initTitleBar("选择资源");
        setTitleNextBtnClickListener("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the adapter's current selection into a fresh list and passes it to the
                // upload path.
                ArrayList<MediaItem> selectItems = new ArrayList<MediaItem>();
                for (int i = 0; i < mAdapter.getSelectItems().size(); i++)
                    selectItems.add(mAdapter.getSelectItems().get(i));
                upLodaMediaItems(selectItems);
            }
        });
        // initView must come before getMedias, because the scan results are pushed into the
        // adapter and text views that initView creates.
        initView();
        getMedias();
    }

    /**
     * Returns true only when camera, read-storage and write-storage are all granted. Otherwise it
     * shows a toast and returns false. If the GlobalUtil flag says the user has not agreed yet, it
     * first shows an explanation dialog: decline clears the flag and finishes, accept sets the
     * flag and calls this method again, which then reaches requestPermissions. The scan resumes
     * from onRequestPermissionsResult.
     */
    private boolean hasAuthority(){
        LogHelper.d("-----initAuthority--------");
        String[] permissions = new String[]{
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(this,R.string.permission,2000).show();
            boolean  applyPermission = GlobalUtil.instance()
                    .getPermissionsApply();
            if(applyPermission == false){
                String cameraMsg = "为了"
                        + "获取设备中图片列表供您选择，并支持自定义拍摄"
                        + "，我们需要申请您设备的相机相关权限、读写手机上的图片及文件权限";
                new CommonPermissionDialog(MediaAddActivity.this,cameraMsg, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalUtil.instance().setPermissionsApply(false);
                        finish();
                    }
                },new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalUtil.instance().setPermissionsApply(true);
                        // Re-entering with the flag set skips the dialog and goes on to request
                        // the permissions; the returned value is ignored here.
                        hasAuthority();
                    }
                }).show();
                return false;
            }
            ActivityCompat.requestPermissions(this,
                    permissions,
                    MY_PERMISSIONS_REQUEST_CAMERA);
            // MY_PERMISSIONS_REQUEST_CAMERA is an
            // app-defined int constant. The callback method gets the
            // result of the request.
            return false;
        } else {
            LogHelper.d("Build.VERSION.SDK_INT "+ Build.VERSION.SDK_INT);
            LogHelper.d("Build.VERSION_CODES.M "+ Build.VERSION_CODES.M);
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // Grant results follow the order of the requested array, so indexes 0 to 2 are camera,
            // read and write storage; the length check covers an interrupted request, whose result
            // array is empty.
            if (grantResults.length >= 3 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)&&
                    (grantResults[1] == PackageManager.PERMISSION_GRANTED)&&(grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                // permission was granted
                getMedias();
            } else {
                // permission denied
                Toast.makeText(this,"相关权限被拒绝！",1500).show();
            }
            return;
        }
        // Other request codes are left to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检查权限和存储后扫描手机中的媒体文件
     */
    private void getMedias() {
        LogHelper.d("---getImages----");
        // Stops here while permissions are missing; a full grant makes onRequestPermissionsResult
        // call this method again.
        boolean state = hasAuthority();
        if(state == false)
            return;
        // Makes sure the external photo directory exists; the upload callbacks later empty this
        // same directory.
        String tmpdir = ImageUtils.getExternalPhotoDirectory();
        File savepath = new File(tmpdir);
        if (!savepath.exists()) {
            savepath.mkdirs();
        }

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.no_ex_storage,
                    1500).show();
            return;
        }

        // The dialog is dismissed only in updateDatasAndBackToMainLoop, once the last scan for the
        // current showType has reported.
        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.adding_pictures));

        // Video-only mode skips the image scan; in the other modes the image callback decides
        // whether to chain into the video scan.
        if (showType == SHOW_TYPE_VIDEO) {
            getVideoMedias();
            return;
        }
        getImageMedias();
    }

    /**
     * 扫描手机中的图片
     */
    private void getImageMedias() {
        // Results arrive through onObtain; the two trailing numeric arguments are passed to the
        // scan as given.
        MediaDatasVM.getAllPhotoInfo(this, new MediaDatasObtainListener() {
            @Override
            public void onObtain(ArrayList<MediaItem> mediaItems, ArrayList<MediaFloder> mediaFloders) {
                // Clearing first means a rescan after a capture replaces the lists instead of
                // piling up duplicates and a second camera tile or combined folder.
                mAllMedias.clear();
                mMediaFloders.clear();
                mAllMedias.addAll(mediaItems);
                mMediaFloders.addAll(mediaFloders);
                // Image-only mode finishes here; SHOW_TYPE_ALL continues into the video scan,
                // which merges its results into these lists.
                if (showType == SHOW_TYPE_IMAGE) {
                    updateDatasAndBackToMainLoop();
                    return;
                }else if (showType == SHOW_TYPE_ALL){
                    getVideoMedias();
                    return;
                }
            }
        }, 0, 2000);
    }

    private void getVideoMedias() {
        // The duration limit from the extras is handed to the video scan along with the listener.
        MediaDatasVM.getAllVideoInfos(this, mVideoDurationLimite, new MediaDatasObtainListener() {
            @Override
            public void onObtain(ArrayList<MediaItem> mediaItems, ArrayList<MediaFloder> mediaFloders) {
                // In SHOW_TYPE_VIDEO this is the first pass, so both lists are cleared here before
                // the scan results go in.
                if (showType == SHOW_TYPE_VIDEO) {
                    mAllMedias.clear();
                    mMediaFloders.clear();
                }
                mAllMedias.addAll(mediaItems);
                // Merges each video folder into the existing folders by path. A path already
                // present keeps one entry, gets the videos appended and is re-sorted newest first.
                // A new path is added as its own folder. Example: images in DCIM/Camera plus
                // videos in DCIM/Camera and Movies give one DCIM/Camera folder holding both kinds
                // and a separate Movies folder.
                for (MediaFloder floder:mediaFloders){
                    MediaFloder tmpFloder = null;
                    for (MediaFloder tmp:mMediaFloders){
                        if (tmp.getPath().equals(floder.getPath())) {
                            // The loop does not break, so if several existing folders share the
                            // path the last one matched receives the videos.
                            tmpFloder = tmp;
                        }
                    }
                    if (tmpFloder == null) {
                        mMediaFloders.add(floder);
                        continue;
                    }
                    for(MediaItem item:floder.getMediaItems()){
                        tmpFloder.getMediaItems().add(item);
                    }
                    Collections.sort(tmpFloder.getMediaItems(),new MediaFilePathOrder());
                }
                updateDatasAndBackToMainLoop();
            }
        });
    }

    /**
     * Sorting happens before the synthetic entries go in: the camera tile has no real file to
     * order by, and the combined folder has to stay at index 0 rather than be placed by its item
     * count.
     */
    private void updateDatasAndBackToMainLoop() {
        Collections.sort(mAllMedias,new MediaFilePathOrder());
        // Folder order is ascending by size, so a folder with 3 items comes before one with 10.
        Collections.sort(mMediaFloders,new MediaFloderCountOrder());
        mAllMedias.add(0, new MediaItem("camera",MediaItem.TYPE_PIC_CAMERA));
        // The combined folder is built from mAllMedias, which now starts with the camera tile;
        // onFloderSelected subtracts that tile when it counts position 0.
        mMediaFloders.add(0,new MediaFloder("所有资源", "", mAllMedias));
        //     回到主线程更新UI
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the dialog that getMedias opened before the scan started.
                mProgressDialog.dismiss();
                updateViews();
            }
        });
    }
    /**
     * 初始化展示文件夹的popupWindw
     */
    private void updateViews() {
        // 初始化文件的PopupWindow
        initListDirPopupWindw();
        // The popup is rebuilt from the fresh folder list after every scan, then the combined
        // folder at index 0 is shown.
        onFloderSelected(mMediaFloders, 0);
    }

    /**
     * 初始化View
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        mAdapter = new MediaItemAdapter(this, new ArrayList<MediaItem>());
        // Three columns in a vertical grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        // Selection cap for the adapter, taken from the extras read earlier in onCreate.
        mAdapter.maxCount = mMaxPictureCount;
        mAdapter.setOnItemClickedListener(new MediaItemAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int pos, MediaItem item) {
                // The camera tile starts a capture: SHOW_TYPE_ALL asks which kind, the other two
                // modes go straight to photo or video.
                if (item.type == MediaItem.TYPE_PIC_CAMERA) {
                    switch (showType){
                        case SHOW_TYPE_ALL:
                            showSelectAlert(recyclerView);
                            break;
                        case SHOW_TYPE_IMAGE:
                            getImageFromCamera();
                            break;
                        case SHOW_TYPE_VIDEO:
                            getVideoFromCamera();
                            break;
                    }

                }else{
                    // Any other item opens a preview; pos is the adapter position, looked up in
                    // the folder currently selected.
                    startPicPreviewActivity(pos);
                }
            }
        });
        initEvent();
    }

    /**
     * The neutral button starts video capture, the negative one photo capture and the positive one
     * only cancels; each closes the dialog first.
     */
    private void showSelectAlert(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("选择您要的操作")
                .setNeutralButton("拍视频", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getVideoFromCamera();
                    }
                })
                .setNegativeButton("拍照片", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getImageFromCamera();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    private void initEvent() {
        /**
         * 为底部的布局设置点击事件，弹出popupWindow
         */
        mBottomLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With only the combined folder there is nothing to switch to, and before the
                // first scan completes the popup has not been built.
                if(mMediaFloders.size() == 1)
                    return;
                if (mFloderPopupWindow == null) {
                    return;
                }
                // 设置背景颜色变暗
                mFloderPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                // Dims the activity window to half opacity while the popup is open; the popup's
                // dismiss listener sets it back to full.
                mFloderPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
            }
        });
    }
    /**
     * Resolves the position in the currently selected folder; videos open in VideoPlayActivity
     * with the path as video_url, every other type opens in PicPreviewActivity with the path as
     * path.
     */
    private void startPicPreviewActivity(int position) {
        // 类型1为视频
        if(mMediaFloders.get(currentSelectFloder).getMediaItems().get(position).type == MediaItem.TYPE_VIDEO){
            Intent intent = new Intent(this, VideoPlayActivity.class);
            intent.putExtra("video_url", mMediaFloders.get(currentSelectFloder).getMediaItems().get(position).path);
            this.startActivity(intent);
        }else{
            Intent openIndexIntent = new Intent(this,PicPreviewActivity.class);
            openIndexIntent.putExtra("path", mMediaFloders.get(currentSelectFloder).getMediaItems().get(position).path);
            this.startActivity(openIndexIntent);
        }
    }

    /**
     * The list argument shadows the field, and each caller in this class passes the field itself.
     * Besides swapping the grid data and folder name, it records the index for later clicks and
     * closes the popup if it is open. At position 0 the count leaves out the camera tile: 12 media
     * plus the tile make 13 items and show 12.
     */
    public void onFloderSelected(ArrayList<MediaFloder> mMediaFloders,int postion) {
        currentSelectFloder = postion;
        MediaFloder selectFloder = mMediaFloders.get(currentSelectFloder);
        mAdapter.setDatas(selectFloder.getMediaItems());

        mChooseDir.setText(selectFloder.getFloderName());
        if (postion == 0)
            mImageCount.setText(selectFloder.getMediaItems().size() -1 + getBaseContext().getString(R.string.piece));
        else
            mImageCount.setText(selectFloder.getMediaItems().size() + getBaseContext().getString(R.string.piece));
        if (mFloderPopupWindow != null && mFloderPopupWindow.isShowing()) {
            mFloderPopupWindow.dismiss();
        }
    }
    /**
     * 调用系统相机拍照，照片保存到指定路径
     */
    protected void getImageFromCamera() {
        final Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp keeps names distinct between captures, giving addmedia_ followed
        // by the current time and .jpg.
        mCaptureName = "addmedia_" + System.currentTimeMillis() + ".jpg";

        File fn;
        fn = new File(MediaDatasVM.getSavedMediaDirPath(), mCaptureName);
        mCapturePath = fn.getAbsolutePath();     //得到文件路径

        Uri uriForFile;
        // From Android 7.0 a file URI handed to another app throws FileUriExposedException, so a
        // MediaStore row is inserted for the target path and its content URI is given to the
        // camera; older versions pass the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, mCapturePath);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);// 表示要将photo存储在uri指定的目录中
            uriForFile = uri;
        } else {
            uriForFile = Uri.fromFile(fn);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);// 表示要将photo存储在uri指定的目录中

        // The result comes back to onActivityResult, which rescans the device rather than reading
        // mCapturePath.
        startActivityForResult(takePictureIntent,IMAGE_REQUEST_CODE_CAPTURE_CAMEIA);
    }
    /**
     * 调用系统相机录像
     */
    protected void getVideoFromCamera() {
        // Capture needs mounted external storage; otherwise only a toast is shown. The duration
        // cap passed below is a fixed value and does not use mVideoDurationLimite.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            Intent getImageByCamera = new Intent(
                    "android.media.action.VIDEO_CAPTURE");
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //高质量录影
            getImageByCamera.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);//30秒时长限制
            startActivityForResult(getImageByCamera,
                    VIDEO_REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(this, R.string.confirm_SDcard,
                    3000).show();
        }
    }

    private void addImage(String mCapturePath) {
        File tmp = new File(mCapturePath);
        if(tmp.exists() == true){
            MediaItem tmpItem = new MediaItem(mCapturePath, MediaItem.TYPE_IMAGE);
            mAllMedias.add(1, tmpItem);
            onFloderSelected(mMediaFloders, 0);
        }
    }

    private void addVideo(String mCapturePath) {
        File videofile = new File(mCapturePath);
        if(videofile.exists() == true){
            File mCurrentPhotoFile = null;
            Bitmap bitmap= ThumbnailUtils.createVideoThumbnail(mCapturePath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            if(bitmap != null){
                mCurrentPhotoFile = saveBitmapFile(bitmap);
                bitmap.recycle();
            }
            String thumbPath = "";
            if(mCurrentPhotoFile != null)
                thumbPath = mCurrentPhotoFile.getAbsolutePath();
            MediaVideoItem videoItem = new MediaVideoItem(-1,videofile.getAbsolutePath(),thumbPath,0,0L);
            MediaItem tmpItem = new MediaItem(mCapturePath, MediaItem.TYPE_VIDEO);
            tmpItem.videoItem = videoItem;
            mAllMedias.add(1,tmpItem);
            if (bitmap != null) {
                bitmap.recycle();
            }
            onFloderSelected(mMediaFloders, 0);
        }
    }

    private File saveBitmapFile(Bitmap bitmap){
        File file=new File(mFilePath + System.currentTimeMillis()+ ".jpg");//将要保存图片的路径
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Recursively empties root: each subdirectory is emptied before it is deleted, since
     * File.delete fails on a non-empty directory. root itself is kept, listFiles returns null when
     * root is not a readable directory, and any failed deletion is ignored.
     */
    public static void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
    }

    /**
     * Only a RESULT_OK capture triggers a rescan, which reruns the permission check and rebuilds
     * both lists; a cancelled capture leaves the grid as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 拍摄完成后重新加载媒体列表
        if (resultCode == RESULT_OK
                && requestCode == IMAGE_REQUEST_CODE_CAPTURE_CAMEIA) {
            getMedias();
        }
        else if (resultCode == RESULT_OK && requestCode == VIDEO_REQUEST_CODE_CAPTURE_CAMEIA){
            getMedias();
        }
    }


    /**
     * Null until the first scan finishes; the bottom bar's click handler in initEvent checks for
     * that.
     */
    private FloderPopupWindow mFloderPopupWindow;

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // Width fills the screen and height is 70% of mScreenHeight, so a 1920 px screen gives a
        // 1344 px tall popup.
        mFloderPopupWindow = new FloderPopupWindow(LayoutParams.MATCH_PARENT,
                (int) (mScreenHeight * 0.7), mMediaFloders, LayoutInflater
                .from(this).inflate(R.layout.list_dir, null));

        mFloderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复背景颜色
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

            }
        });
        // 设置选择文件夹的回调
        mFloderPopupWindow.setOnPopItemSelected(new FloderPopupWindow.OnPopItemSelected() {
            @Override
            public void selected(int postion) {
                // The popup position indexes mMediaFloders directly, so 0 is the combined folder.
                onFloderSelected(mMediaFloders,postion);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends two independent requests, one per media type, each with its own fileType code; a type
     * with no selected items sends nothing.
     */
    private void upLodaMediaItems(ArrayList<MediaItem> items){
        sendMediaItems(items, MediaItem.TYPE_IMAGE, mMediaImageType);
        sendMediaItems(items, MediaItem.TYPE_VIDEO, mMediaVideoType);
    }

    private void sendMediaItems(List<MediaItem> items,final int type,final int filetype){
        final String postUrl = UrlUtils.getResourceUploadUrl();
        Log.i(TAG, "#####sendImages: URL = "+postUrl);
        Map<String, File> files = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("fileType", Integer.toString(filetype));
        ArrayList<String> selectPaths = new ArrayList<>();

        // Keeps only items of the requested type and drops repeated paths, so selections at paths
        // a, b, a yield [a, b].
        for (MediaItem item:items){
            if (item.type == type) {
                if (Collections.frequency(selectPaths,item.path) < 1)
                    selectPaths.add(item.path);
            }
        }
        if (selectPaths.size() == 0)
            return;
        final int selectCount = selectPaths.size();
        // Files are keyed file1 to fileN in selection order, so [a, b] becomes file1 for a and
        // file2 for b.
        for(int i = 0; i < selectCount; i++) {
            File f = ImageUtils.getimageFile(selectPaths.get(i));
            files.put("file" + (i + 1), f);
            LogHelper.d("select file:"+selectPaths.get(i)+",file:"+f.getAbsolutePath());
        }

        showProgressDialog();
        LogHelper.d("upload file");
        // The activity result is set to RESULT_OK as soon as a request starts, before the server
        // answers.
        setResult(RESULT_OK);
        NetWorkRequest.UploadFiles(this, postUrl, files, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success and on error alike, the external photo directory is created
                        // if missing or emptied if present.
                        String path = ImageUtils.getExternalPhotoDirectory();
                        File pathFile = new File(path);
                        if(!pathFile.exists()){
                            pathFile.mkdirs();
                        }else{
                            FileUtil.deleteFilesInDir(pathFile);
                        }
                        LogHelper.d("response="+response);
                        hideProgressDialog();
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // A code of 0 means success; the message picks the singular or plural
                            // string by count, so 3 videos show succeed_upload followed by 3 and
                            // videos_upload_ok.
                            if (0 == responseObj.optInt("code")) {
                                String imgUploadOk = getResources().getString(R.string.picture_upload_ok);
                                String imgsUploadOk = getResources().getString(R.string.pictures_upload_ok);
                                if (type == MediaItem.TYPE_VIDEO) {
                                    imgUploadOk = getResources().getString(R.string.video_upload_ok);
                                    imgsUploadOk = getResources().getString(R.string.videos_upload_ok);
                                }
                                if (selectCount > 1) {
                                    Toast.makeText(MediaAddActivity.this, getResources().getString(R.string.succeed_upload) + selectCount + imgsUploadOk, 3000).show();
                                } else {
                                    Toast.makeText(MediaAddActivity.this, getResources().getString(R.string.succeed_upload) + selectCount + imgUploadOk, 3000).show();
                                }
                                // Clears the adapter's selection only after a successful upload.
                                mAdapter.clearAllSelector();
                            } else {
                                // Other codes show the server's msg; if msg is absent, getString
                                // throws and the generic failure tip is shown instead.
                                Toast.makeText(MediaAddActivity.this, responseObj.getString("msg"), 3000).show();
                            }
                        } catch (JSONException e) {
                            // Also reached when the response body is not valid JSON.
                            e.printStackTrace();
                            showErrorTip(R.string.fail_upload_material);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request empties the photo directory the same way, then shows the
                // generic failure tip and hides the dialog.
                String path = ImageUtils.getExternalPhotoDirectory();
                File pathFile = new File(path);
                if(!pathFile.exists()){
                    pathFile.mkdirs();
                }else{
                    FileUtil.deleteFilesInDir(pathFile);
                }
                LogHelper.d("response="+error.getLocalizedMessage());
                showErrorTip(R.string.fail_upload_material);
                hideProgressDialog();
            }
        },null);
    }

    /**
     * Orders items newest first by file modification time; File.lastModified gives 0 for a missing
     * file, so such items sort last. The ordering matches MediaFilePathOrder.
     */
    public class MediaItemOrder implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {
            File leftFile = new File(lhs.path);
            File rightFile = new File(rhs.path);

            if (leftFile.lastModified() > rightFile.lastModified())
                return -1;
            else
            if (leftFile.lastModified() == rightFile.lastModified())
                return 0;
            else
                return 1;
        }
    }

    /**
     * Orders by file modification time, newest first, not by path; used for the full list and for
     * merged folders.
     */
    public class MediaFilePathOrder implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {
            File leftFile = new File(lhs.path);
            File rightFile = new File(rhs.path);

            if (leftFile.lastModified() > rightFile.lastModified())
                return -1;
            else
                if (leftFile.lastModified() == rightFile.lastModified())
                    return 0;
                else
                    return 1;
        }
    }

    /**
     * Orders folders by item count ascending: a positive result when lhs holds more items places
     * larger folders later.
     */
    public class MediaFloderCountOrder implements Comparator<MediaFloder> {
        @Override
        public int compare(MediaFloder lhs, MediaFloder rhs) {
             if (lhs.getMediaItems().size() > rhs.getMediaItems().size())
                return 1;
            else
                 if (lhs.getMediaItems().size() < rhs.getMediaItems().size())
                return -1;
            else
                     return 0;
        }
    }

}
