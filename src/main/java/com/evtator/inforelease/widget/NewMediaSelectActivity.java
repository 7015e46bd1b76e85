/*
 * Lets the user pick photos or videos from device storage in a three-column grid grouped into
 * folders, and hands the chosen paths back to the caller as an activity result. onCreate reads the
 * launch extras, builds the title bar and the grid, and then calls getMedias. getMedias checks
 * permissions and starts MediaDatasVM queries whose callbacks fill mAllMedias and mMediaFloders;
 * updateDatasAndBackToMainLoop then puts a camera tile and an all-media folder at the front and
 * refreshes the views on the UI thread. A folder popup switches which folder the grid shows, and
 * scrolling to the end of the first folder loads more pages of photos. A successful camera capture
 * reloads everything, and a separate upload path posts items as multipart files and reports the
 * server's reply.
 */
package com.evtator.inforelease.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.evtator.inforelease.util.CompressVideoUtils;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.pictureAdd.FloderPopupWindow;
import com.evtator.inforelease.widget.pictureAdd.adapter.MediaItemAdapter;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaDatasObtainListener;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaDatasVM;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaFloder;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaItem;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaVideoItem;
import com.evtator.widgets.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMediaSelectActivity extends CustomTitleActivity
{
    /**
     * Log tag used by the upload URL trace in sendMediaItems.
     */
    private static final String TAG = "MediaAddActivity";
    private RecyclerView recyclerView;
    
    private TextView mChooseDir;
    private TextView mImageCount;
    private ProgressDialog mProgressDialog;
    
    private RelativeLayout mBottomLy;
    
    // 所有的图片文件夹
    private ArrayList<MediaFloder> mMediaFloders = new ArrayList<MediaFloder>();
    
    /**
     * Folder list popup, rebuilt by initListDirPopupWindw after each load; it stays null until the
     * first load finishes, which is why the bottom bar click checks it.
     */
    private FloderPopupWindow mFloderPopupWindow;
    
    /**
     * Screen height in pixels, measured in onCreate; the folder popup is 70% of it, so a 1920 px
     * screen gives a popup (int)(1920 * 0.7) = 1344 px tall.
     */
    private int mScreenHeight;
    
    /**
     * Index in mMediaFloders of the folder shown in the grid; startPicPreviewActivity resolves a
     * tapped position against this folder's list, so it must match the list the adapter was last
     * given.
     */
    private int currentSelectFloder = 0;
    
    /**
     * Every loaded item, sorted newest first, with a camera placeholder at index 0 once
     * updateDatasAndBackToMainLoop has run; loadPhotos appends later pages here.
     */
    private ArrayList<MediaItem> mAllMedias = new ArrayList<>();
    
    /**
     * Media kinds to list: SHOW_TYPE_IMAGE, SHOW_TYPE_VIDEO or SHOW_TYPE_ALL, taken from the
     * "select_file_type" extra with images as the default.
     */
    private int showType = SHOW_TYPE_IMAGE;
    /**
     * fileType form values sent with uploads: this one for images and the next for videos, chosen
     * in upLodaMediaItems.
     */
    private int mMediaImageType = 155;
    private int mMediaVideoType = 315;
    /**
     * Longest video in seconds; it goes both to the video query and to the camera's duration
     * limit, so both apply the same cap.
     */
    private int mVideoDurationLimite = 15; // seconds
    /**
     * From the "pic_select_type" extra; the value 2 raises the video cap to 60 seconds and makes
     * the confirm button compress the chosen videos before returning them.
     */
    private int mSelectPictureType = 0;
    /**
     * Upper bound on selected items, copied into the adapter in initView; defaults to 1.
     */
    public int mMaxPictureCount = 1;
    
    public static final int SHOW_TYPE_ALL = 0;
    public static final int SHOW_TYPE_IMAGE =1;
    public static final int SHOW_TYPE_VIDEO = 2;
    
    /**
     * Result extra keys: the images key carries the single tapped path in photo mode, and the
     * video key carries the list of chosen video paths.
     */
    public static final String SEL_IMAGES_STRING_EXTRA = "sel_images";
    public static final String SEL_VIDEO_STRING_EXTRA = "sel_video";
    
    public static final String MAX_COUNT_INT_EXTRA = "max_count";
    
    /**
     * From "pic_photo_type"; when true, checking one item returns that single path at once instead
     * of building a multi-selection.
     */
    private boolean isSelPhoto= false;
    
    
    //记录当前选中的是那个文件夹
    private int mMediaFlodersPosition = 0;
    
    /**
     * Request code for the three-permission request; onRequestPermissionsResult matches on it.
     */
    private int MY_PERMISSIONS_REQUEST_CAMERA = 100;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.media_add_layout);
        // Extras are read only when an intent exists; otherwise an alert finishes the activity
        // when it is dismissed, while view setup below still runs with the field defaults, and the
        // screen height stays 0.
        if (getIntent() != null) {
            showType = getIntent().getIntExtra("select_file_type", SHOW_TYPE_IMAGE);
            mSelectPictureType = getIntent().getIntExtra("pic_select_type", 0);
            isSelPhoto = getIntent().getBooleanExtra("pic_photo_type",false);
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            mScreenHeight = outMetrics.heightPixels;
            mMaxPictureCount = getIntent().getIntExtra(MAX_COUNT_INT_EXTRA, 1);
            LogHelper.d("mMaxPictureCount:" + mMaxPictureCount);
            if (mSelectPictureType == 2) {
                mVideoDurationLimite = 60;
            }
            // Shows the duration cap up front whenever videos may be listed, for example 15
            // seconds by default or 60 for type 2.
            if(showType != SHOW_TYPE_IMAGE) {
                ToastUtils.showLongToast("仅支持"+mVideoDurationLimite+"秒以内的视频");
            }
            
        } else {
            showAlert(NewMediaSelectActivity.this, "", new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog)  {
                    finish();
                }
                
            });
        }
        
        // Only the non-image modes get a confirm button in the title bar; its handler gathers the
        // adapter's selected paths.
        if (showType == SHOW_TYPE_IMAGE) {
            initTitleBar("选择图片");
        } else {
            initTitleBar("选择视频");
            setTitleNextBtnClickListener("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view)  {
                    // The adapter is built in initView, which runs after this listener is
                    // registered, so the check covers a click that arrives before initView has
                    // run.
                    if (mAdapter == null) {
                        return;
                    }
                    ArrayList<String> retPaths = new ArrayList<>();
                    for (int i = 0; i < mAdapter.getSelectItems().size(); i++) {
                        retPaths.add(mAdapter.getSelectItems().get(i).path);
                    }
                    // For type 2 the chosen files are compressed and the compressed paths are
                    // returned; both callbacks go through runOnUiThread before touching the dialog
                    // or finishing.
                    if (mSelectPictureType == 2) {
                        showProgressDialog();
                        CompressVideoUtils.compressVideo(NewMediaSelectActivity.this, retPaths, new CompressVideoUtils.CallBack() {
                            @Override
                            public void onResult(List<String> videoPaths) {
                                // Copied into an ArrayList because putExtra has no overload for a
                                // plain List; an ArrayList is accepted as a Serializable.
                                ArrayList<String> listName = new ArrayList<>();
                                for (int i = 0; i < videoPaths.size(); i++) {
                                    listName.add(videoPaths.get(i));
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressDialog();
                                        Intent intent = new Intent();
                                        intent.putExtra(SEL_VIDEO_STRING_EXTRA, listName);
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
                                        // On failure the dialog closes and the user stays on the
                                        // screen with the selection, so they can try again.
                                        ToastUtils.showShortToast("视频文件压缩失败");
                                    }
                                });
                            }
                        });
                    } else {
                        // Without compression the original paths go back unchanged.
                        Intent intent = new Intent();
                        intent.putExtra(SEL_VIDEO_STRING_EXTRA, retPaths);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
        // initView must come before getMedias, because the load callbacks and updateViews use
        // mAdapter and the text views it sets up.
        initView();
        getMedias();
    }
    
    /**
     * Returns true only when camera, read storage and write storage are all granted. Otherwise it
     * shows a toast, and on the first pass, with the global flag off, it shows an explanation
     * dialog: cancel finishes the activity, and confirm sets the flag and calls this method again.
     * On that second pass the flag is reset and the system request is sent, and the answer arrives
     * in onRequestPermissionsResult.
     */
    private boolean hasAuthority() {
        LogHelper.d("-----initAuthority--------");
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            LogHelper.d("Build.VERSION.SDK_INT "+Build.VERSION.SDK_INT);
            LogHelper.d("Build.VERSION_CODES.M "+Build.VERSION_CODES.M);
            return true;
        }
        Toast.makeText(NewMediaSelectActivity.this, R.string.permission, 2000).show();
        if (!GlobalUtil.instance().getPermissionsApply()) {
            String descMess = "为了获取设备中图片列表供您选择，并支持自定义拍摄，我们需要申请您设备的相机相关权限、读写手机上的图片及文件权限";
            CommonPermissionDialog dialog = new CommonPermissionDialog(NewMediaSelectActivity.this, descMess,
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将布尔标记恢复初始状态
                    GlobalUtil.instance().setPermissionsApply(false);
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //重新检查并申请权限
                    GlobalUtil.instance().setPermissionsApply(true);
                    hasAuthority();
                }
            });
            dialog.show();
            return false;
        } else {
            GlobalUtil.instance().setPermissionsApply(false);
        }
        // Reached only on the pass where the flag was set, so the system prompt follows the
        // explanation dialog and never comes before it.
        ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_CAMERA);
        return false;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // Loading starts only if all three results are granted, in the order of the
            // permissions array; the length check guards against the empty array that an
            // interrupted request returns.
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                getMedias();
            } else {
                Toast.makeText(NewMediaSelectActivity.this, "相关权限被拒绝！", 1500).show();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Permission gate, then it empties the external photo directory or creates it, checks that
     * storage is mounted, shows the progress dialog and starts the image or video query. It runs
     * again after a permission grant and after each capture, so every call reloads from scratch.
     */
    private void getMedias() {
        LogHelper.d("---getImages----");
        if (!hasAuthority()) {
            return;
        }
        String path = ImageUtils.getExternalPhotoDirectory();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            FileUtil.deleteFilesInDir(file);
        }

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(NewMediaSelectActivity.this, R.string.no_ex_storage,
                    1500).show();
            return;
        }
        // Dismissed in updateDatasAndBackToMainLoop; video mode skips the image query and goes
        // straight to the video one.
        mProgressDialog = ProgressDialog.show(NewMediaSelectActivity.this, null,
                getResources().getString(R.string.adding_pictures));
        if (showType == SHOW_TYPE_VIDEO) {
            getVideoMedias();
            return;
        }
        getImageMedias();
    }
    
    /**
     * Requests the first page of photos (offset 0, currentPageSize items). The callback clears
     * both lists and the page counter, records the folder names for loadPhotos' merge check, and
     * then either finishes the load in image mode or chains to the video query in all mode, which
     * appends to the same lists.
     */
    private void getImageMedias(){
        MediaDatasVM.getAllPhotoInfo(NewMediaSelectActivity.this, new MediaDatasObtainListener() {
            @Override
            public void onObtain(ArrayList<MediaItem> mediaItems, ArrayList<MediaFloder> buck) {
                mAllMedias.clear();
                mMediaFloders.clear();
                // Reset so that paging on scroll restarts at page 2 after a full reload.
                currentPage = 1;

                mAllMedias.addAll(mediaItems);
                mMediaFloders.addAll(buck);
                floderNames.clear();
                //记录文件夹名，防止重复添加MediaFloder
                for (int i = 0; i < mMediaFloders.size(); i++) {
                    floderNames.add(mMediaFloders.get(i).getFloderName());
                }
                if (showType == SHOW_TYPE_IMAGE) {
                    updateDatasAndBackToMainLoop();
                } else if (showType == SHOW_TYPE_ALL){
                    getVideoMedias();
                }
            }
        }, 0, currentPageSize);
    }
    
    /**
     * In video-only mode the lists are cleared here, because no image pass ran first; in all mode
     * they keep the photos. A returned folder whose path matches an existing folder has its items
     * appended and re-sorted newest first, and any other folder is added as new. For example, if
     * photos gave folder A 40 items and videos return A with 5, A ends up with 45 items in date
     * order.
     */
    private void getVideoMedias() {
        if (showType == SHOW_TYPE_VIDEO) {
            mAllMedias.clear();
            mMediaFloders.clear();
        }
        MediaDatasVM.getAllVideoInfos(
                NewMediaSelectActivity.this, mVideoDurationLimite, new MediaDatasObtainListener() {
                    @Override
                    public void onObtain(
                            ArrayList<MediaItem> mediaItems, ArrayList<MediaFloder> buck) {
                        mAllMedias.addAll(mediaItems);
                        MediaFloder floder;
                        for (MediaFloder floder1 : buck) {
                            floder = null;
                            // The inner loop does not break, so if two existing folders share a
                            // path the last one matched receives the items.
                            for (MediaFloder floder2 : mMediaFloders) {
                                if (floder2.getPath().equals(floder1.getPath())) {
                                    floder = floder2;
                                }
                            }
                            if (floder == null) {
                                mMediaFloders.add(floder1);
                            } else {
                                for (MediaItem mediaItem : floder1.getMediaItems()) {
                                    floder.getMediaItems().add(mediaItem);
                                }
                                Collections.sort(floder.getMediaItems(), new MediaFilePathOrder());
                            }
                        }
                        updateDatasAndBackToMainLoop();
                    }
                });
    }

    /**
     * Sorting comes before the placeholders are inserted, so the camera tile stays at index 0 and
     * the all-media folder heads the list. Folders are ordered by ascending item count before that
     * folder goes in front. Called from the load callbacks, so the view refresh is posted to the
     * UI thread.
     */
    private void updateDatasAndBackToMainLoop() {
        Collections.sort(mAllMedias, new MediaFilePathOrder());
        Collections.sort(mMediaFloders, new MediaFloderCountOrder());
        // The camera tile counts as an item; the totals shown later subtract one for it.
        mAllMedias.add(0, new MediaItem("camera", MediaItem.TYPE_PIC_CAMERA));
        // 添加“所有图片”或“所有视频”文件夹
        if (showType == SHOW_TYPE_IMAGE) {
            // The label depends only on image mode, so all mode also gets the video label.
            mMediaFloders.add(0, new MediaFloder("所有图片", "", mAllMedias));
        } else {
            mMediaFloders.add(0, new MediaFloder("所有视频", "", mAllMedias));
        }
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mProgressDialog.dismiss();
                updateViews();
            }
        });
    }
    
    /**
     * Rebuilds the popup for the new folder list and shows folder 0.
     */
    private void updateViews()  {
        initListDirPopupWindw();
        onFloderSelected(mMediaFloders, 0);
    }
    
    protected MediaItemAdapter mAdapter;
    
    /**
     * Only valid after initView, since mAdapter is null before then.
     */
    public void setMaxCount(int maxCount) {
        mAdapter.maxCount = maxCount;
    }
    
    private void initView()  {
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        mChooseDir = (TextView)findViewById(R.id.id_choose_dir);
        mImageCount = (TextView)findViewById(R.id.id_total_count);
        mBottomLy = (RelativeLayout)findViewById(R.id.id_bottom_ly);
        mAdapter = new MediaItemAdapter(NewMediaSelectActivity.this, new ArrayList<MediaItem>());
        // Paging: once the grid cannot scroll further down while the first folder is chosen and at
        // least one full page is loaded, the next page is requested. With pages of 1000, a list of
        // 1001 items (1000 photos plus the camera tile) passes the check and page 2 starts at
        // offset 1000.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                //加载更多功能的代码
                if (!recyclerView.canScrollVertically(1) && mMediaFlodersPosition == 0) {
                    if (mAllMedias.size() >= currentPageSize) {
                        currentPage++;
                        loadPhotos(currentPage);
                    }
                }
            }
        });
        // In photo mode, checking any item returns just that path as a one-element list and closes
        // the screen.
        if (isSelPhoto) {
            mAdapter.setOnItemCheckListener(new MediaItemAdapter.OnItemCheckListener() {
                @Override
                public void OnItemCheck(int position, MediaItem mediaItem) {
                    ArrayList<String> retPaths = new ArrayList<>();
                    retPaths.add(mediaItem.path);
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(SEL_IMAGES_STRING_EXTRA, retPaths);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

        }
        // Three columns that scroll vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        //设置滑动方向为垂直方向
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        //设置Adapter
        recyclerView.setAdapter(mAdapter);
        mAdapter.maxCount = mMaxPictureCount;
        // The camera tile starts a capture that depends on the mode, and all mode asks which kind;
        // any other item opens a preview at that position in the current folder.
        mAdapter.setOnItemClickedListener(new MediaItemAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position, MediaItem mediaItem) {
                if (mediaItem.type == MediaItem.TYPE_PIC_CAMERA) {
                    switch (showType) {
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
                } else {
                    startPicPreviewActivity(position);
                }
            }
        });
        initEvent();
    }
    
    private int currentPage = 1; // current now page
    private int currentPageSize = 1000; // one page count
    private int IMAGE_REQUEST_CODE_CAPTURE_CAMEIA = 1;
    private int VIDEO_REQUEST_CODE_CAPTURE_CAMEIA = 2;

    private List<String> floderNames = new ArrayList<>();
    
    /**
     * Fetches photos at offset (page - 1) * currentPageSize, so page 3 with 1000 per page starts
     * at 2000. New items are appended to mAllMedias. On the UI thread each returned folder is
     * merged by name into the existing folder of that name, skipping index 0 because that is the
     * all folder, or is added and recorded in floderNames. The grid is then reset to mAllMedias.
     */
    private void loadPhotos(int page) {
        MediaDatasVM.getAllPhotoInfo(NewMediaSelectActivity.this, new MediaDatasObtainListener() {
            @Override
            public void onObtain(ArrayList<MediaItem> mediaItems, ArrayList<MediaFloder> floders) {
                mAllMedias.addAll(mediaItems);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < floders.size(); i++) {
                            //判断，防止重复添加MediaFloder
                                    if (floderNames.contains(floders.get(i).getFloderName())) {
                                        // Starts at 1 so the merge never adds into the all-media
                                        // folder at index 0.
                                        for (int j = 1; j < mMediaFloders.size(); j++) {

                                            if (mMediaFloders.get(j).getFloderName().equals(floders.get(i).getFloderName())) {
                                                ArrayList<MediaItem> mediaItems = mMediaFloders.get(j).getMediaItems();
                                                mediaItems.addAll(floders.get(i).getMediaItems());
                                                mMediaFloders.get(j).setMediaItems(mediaItems);
                                            }
                                        }
                                    } else {
                                        floderNames.add(floders.get(i).getFloderName());
                                        mMediaFloders.add(floders.get(i));
                                    }
                            }
                        mAdapter.setDatas(mAllMedias);
                        // Minus one for the camera tile, so 1001 items show as 1000.
                        mImageCount.setText(mAllMedias.size() - 1 + getBaseContext().getString(R.string.piece));
                    }
                });
            }
        }, (page - 1) * currentPageSize, currentPageSize);
    }

    /**
     * Used in all mode: the neutral button records a video, the negative button takes a photo, and
     * the positive button only closes the dialog.
     */
    private void showSelectAlert(View currentView)  {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("选择您要的操作")//设置对话框标题
                .setNeutralButton("拍视频", new DialogInterface.OnClickListener()//设置中立按钮
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        getVideoFromCamera();
                    }
                })
                .setNegativeButton("拍照片", new DialogInterface.OnClickListener()//设置否定按钮
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        getImageFromCamera();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    
    private void initEvent() {

        // Opens the folder list; when the list holds only the all folder there is nothing to
        // switch to. The window is dimmed to half alpha while the popup shows, and the popup's
        // dismiss listener sets it back to full.
        mBottomLy.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mMediaFloders.size() == 1)
                {
                    
                    return;
                }
                if (mFloderPopupWindow == null) {
                    return;
                }
                mFloderPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mFloderPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .5f;
                getWindow().setAttributes(lp);
            }
        });

    }
    
    private void startPicPreviewActivity(int position) {
        // The position indexes the current folder's list, which is the list the adapter shows. In
        // image mode the short-circuit skips the type check, so every item opens
        // PicPreviewActivity with "path"; in the other modes only image items do, and the rest
        // open VideoPlayActivity with "video_url".
        if(showType == SHOW_TYPE_IMAGE || mMediaFloders.get(currentSelectFloder).getMediaItems().get(position).type == MediaItem.TYPE_IMAGE){
            Intent intent = new Intent(this,
                    PicPreviewActivity.class);
            intent.putExtra("path", mMediaFloders.get(currentSelectFloder)
                    .getMediaItems().get(position).path);
            startActivity(intent);
        } else {
            Intent intent=new Intent(this, VideoPlayActivity.class);
            intent.putExtra("video_url", mMediaFloders.get(currentSelectFloder)
                    .getMediaItems().get(position).path);
            startActivity(intent);
        }
    }

    /**
     * Points the grid at the chosen folder and updates its label and count, then closes the popup
     * if it is open. Folder 0 subtracts one for the camera tile, so 51 items show as 50; other
     * folders show their raw size.
     */
    public void onFloderSelected(ArrayList<MediaFloder> mFloders, int position)
    {
        currentSelectFloder = position;
        MediaFloder medaiFloder = mFloders.get(position);
        mAdapter.setDatas(medaiFloder.getMediaItems());
        mChooseDir.setText(medaiFloder.getFloderName());
        
        if (position == 0)
        {
            mImageCount.setText(medaiFloder.getMediaItems().size() - 1
                    + getBaseContext().getString(R.string.piece));
        } else
        {
            mImageCount.setText(medaiFloder.getMediaItems().size()
                    + getBaseContext().getString(R.string.piece));
        }
        if (mFloderPopupWindow != null && mFloderPopupWindow.isShowing())
        {
            mFloderPopupWindow.dismiss();
        }
        
    }
    
    /**
     * Absolute path and file name of the latest photo capture, set in getImageFromCamera.
     */
    String mCapturePath = "";
    String mCaptureName = "";

    protected void getImageFromCamera() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        mCaptureName = "addmedia_" +System.currentTimeMillis() + ".jpg";
        File file=new File(MediaDatasVM.getSavedMediaDirPath(), mCaptureName);
        mCapturePath = file.getAbsolutePath();
        Uri uri;
        //适配7.0及以上，通过MediaStore获取Uri
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, mCapturePath);
            uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }else{
            uri = Uri.fromFile(file);
        }
        openCameraIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                uri);
        startActivityForResult(openCameraIntent, IMAGE_REQUEST_CODE_CAPTURE_CAMEIA);
    }


    /**
     * Quality 1 asks the camera for high quality, and the duration limit in seconds matches the
     * cap used by the video query. No output Uri is given, so the camera app picks where to save
     * the file.
     */
    protected void getVideoFromCamera() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_VIDEO_CAPTURE);
            /* 设置视频质量和录制的最长时间 */
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            openCameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, mVideoDurationLimite);
            startActivityForResult(openCameraIntent, VIDEO_REQUEST_CODE_CAPTURE_CAMEIA);
        } else {

            Toast.makeText(NewMediaSelectActivity.this,
                    R.string.confirm_SDcard, 3000).show();
        }
    }
    
    /**
     * Inserts the file just after the camera tile so it shows first, then redisplays folder 0;
     * nonexistent paths are ignored.
     */
    private void addImage(String path) {
        File file=new File(path);
        if(file.exists()){
            MediaItem mediaItem = new MediaItem(path , MediaItem.TYPE_IMAGE);
            mAllMedias.add(1, mediaItem);
            onFloderSelected(mMediaFloders, 0);
        }
    }

    /**
     * Same as addImage but tags the item as video.
     */
    private void addVideo(String path) {
        File file=new File(path);
        if(file.exists()){
            new MediaVideoItem(-1, file.getAbsolutePath(), "", 0, 0L);
            MediaItem mediaItem = new MediaItem(path , MediaItem.TYPE_VIDEO);
            mAllMedias.add(1, mediaItem);
            onFloderSelected(mMediaFloders, 0);
        }
    }
    
    /**
     * Either kind of successful capture reloads the whole media set through getMedias rather than
     * inserting the new file alone; cancelled and other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((resultCode == Activity.RESULT_OK) && (requestCode == IMAGE_REQUEST_CODE_CAPTURE_CAMEIA)) {
            getMedias();
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == VIDEO_REQUEST_CODE_CAPTURE_CAMEIA)) {
            getMedias();
        }
    }

    /**
     * Called after every load so the popup lists the current folders. Choosing an entry stores its
     * index for the paging check in onScrolled and shows that folder.
     */
    private void initListDirPopupWindw()
    {

        mFloderPopupWindow = new FloderPopupWindow(LayoutParams.MATCH_PARENT,
                (int) (mScreenHeight * 0.7), mMediaFloders,
                LayoutInflater.from(this).inflate(R.layout.list_dir, null));

        mFloderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            
            @Override
            public void onDismiss() { 
                // 设置背景颜色变亮
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 设置选择文件夹的回调
        mFloderPopupWindow.setOnPopItemSelected(new FloderPopupWindow.OnPopItemSelected()
        {
            @Override
            public void selected(int position) {
                mMediaFlodersPosition = position;
                onFloderSelected(mMediaFloders, position);
            }

        });
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Two separate uploads from one list, images first and then videos, each tagged with its own
     * fileType; a pass with no items of its type returns without a request.
     */
    private void upLodaMediaItems(ArrayList<MediaItem> mediaItems) {
        sendMediaItems(mediaItems, MediaItem.TYPE_IMAGE, mMediaImageType);
        sendMediaItems(mediaItems, MediaItem.TYPE_VIDEO, mMediaVideoType);
    }
    
    /**
     * Collects the distinct paths of the given type, maps them to files through
     * ImageUtils.getimageFile under the keys file1, file2, ..., and posts them with the fileType
     * parameter. A JSON reply with code 0 shows a count toast, worded singular or plural for
     * images or videos, and clears the selection; other codes show "msg". On success and on a
     * network error the external photo directory is emptied or created and the progress dialog is
     * hidden.
     */
    private void sendMediaItems(List<MediaItem> list, int type, int fileType)
    {
        String imgUploadURL = UrlUtils.getResourceUploadUrl();
        Log.i(TAG, "#####sendImages: URL = " + imgUploadURL);
       
        // 上传文件
        HashMap<String, File> fileParames = new HashMap<String, File>();
        
        Map<String, String> paramsImg = new HashMap<String, String>();

        paramsImg.put("fileType", Integer.toString(fileType));

        File file;

        ArrayList<String> imageUrls = new ArrayList<String>();

        //先获取，避免重复操作
        for (MediaItem mediaItem : list)
        {
            if (mediaItem.type == type) {
                // A frequency below 1 means the path is not in the list yet, so [a, b, a] becomes
                // [a, b] and is sent as file1 and file2.
                if (Collections.frequency(imageUrls, mediaItem.path) < 1) {
                    imageUrls.add(mediaItem.path);
                }
            }
        }

        if(imageUrls.size() == 0)
        {
            return;
        }

        final int imageCount = imageUrls.size();
        for (int i = 0; i < imageCount; i++)
        {
            file = null;

            file=ImageUtils.getimageFile(imageUrls.get(i));

            fileParames.put("file" + (i + 1), file);//这里的key是服务器post需要参数的名称
            LogHelper.d("select file:"+imageUrls.get(i)+ ",file:"+ file.getAbsolutePath());
        }
        showProgressDialog();
        LogHelper.d("upload file" );
        // RESULT_OK is set before the request goes out, so the caller receives it once the
        // activity finishes, whatever the upload's outcome.
        setResult(Activity.RESULT_OK);
        NetWorkRequest.UploadFiles(this, imgUploadURL, fileParames, paramsImg,
                new Response.Listener<String>() {                
                    @Override
                    public void onResponse(String response)
                    {
                        String externalDir = ImageUtils.getExternalPhotoDirectory();
                        File fExternalDir = new File(externalDir);
                        if(!fExternalDir.exists())
                        {
                            fExternalDir.mkdirs();
                        }
                        else
                        {
                            FileUtil.deleteFilesInDir(fExternalDir);
                        }
                      
                        
                        LogHelper.d("response=" + response);
                        hideProgressDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            int code = jsonObject.optInt("code");
                            if (code == 0)
                            {
                                String okstring = getResources().getString(
                                        R.string.picture_upload_ok);
                                String okstringplural = getResources()
                                        .getString(R.string.pictures_upload_ok);
                                if (type == MediaItem.TYPE_VIDEO) {
                                    okstring = getResources().getString(
                                            R.string.video_upload_ok);
                                    okstringplural = getResources().getString(
                                            R.string.videos_upload_ok);
                                }
                                // More than one file picks the plural wording, for example 3 files
                                // give the succeed text, then 3, then the plural string.
                                if (imageCount > 1) {
                                    Toast.makeText(
                                            NewMediaSelectActivity.this,
                                            getResources().getString(
                                                    R.string.succeed_upload)
                                                    + imageCount + okstringplural,
                                            3000).show();// 上传成功
                                } else {
                                    Toast.makeText(
                                            NewMediaSelectActivity.this,
                                            getResources().getString(
                                                    R.string.succeed_upload)
                                                    + imageCount + okstring,
                                            3000).show();// 上传成功
                                }
                                mAdapter.clearAllSelector();
                            }
                            else
                            {
                                // getString throws JSONException when "msg" is absent; that lands
                                // in the catch below and shows the generic failure tip.
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(NewMediaSelectActivity.this, msg,
                                        3000).show();
                            }

                        } catch (JSONException e)
                        {
                            e.printStackTrace();

                            showErrorTip(R.string.fail_upload_material);//上传失败
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        String externalDir = ImageUtils.getExternalPhotoDirectory();
                        File fExternalDir = new File(externalDir);
                        if(!fExternalDir.exists())
                        {
                            fExternalDir.mkdirs();
                        }
                        else
                        {
                            FileUtil.deleteFilesInDir(fExternalDir);
                        }
                        
                        LogHelper.d("response=" + error.getLocalizedMessage());
                        
                        showErrorTip(R.string.fail_upload_material);//上传失败
                        hideProgressDialog();                    
                    }
                }, null);
    }

    // 按文件修改时间从新到旧排序
    public class MediaItemOrder implements Comparator<MediaItem>{
        /**
         * Newest first by file modification time; File.lastModified returns 0 for a missing file,
         * so such items sort last. The sign of the long difference is compared directly rather
         * than cast to int.
         */
        public int compare(MediaItem o1, MediaItem o2) {
            File file1 = new File(o1.path);
            File file2 = new File(o2.path);
            long diff = file1.lastModified() - file2.lastModified();
            if (diff > 0) {
                return -1;
            } else if (diff == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    // 按文件修改时间从新到旧排序，null排在最前
    public class MediaFilePathOrder implements Comparator<MediaItem>{

        /**
         * Same ordering as MediaItemOrder, but null items come first and two nulls count as equal.
         */
        public int compare(MediaItem o1, MediaItem o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if(null == o1) {
                return -1;
            }
            if(null == o2) {
                return 1;
            }

            File file1 = new File(o1.path);
            File file2 = new File(o2.path);

            long diff = file1.lastModified() - file2.lastModified();
            if (diff > 0) {
                return -1;
            } else if (diff == 0) {
                return 0;
            } else {
                return 1;
            }
        }

    }

    // 按目录中的包含图片数量进行排序
    public class MediaFloderCountOrder implements Comparator<MediaFloder> {
        /**
         * Ascending by item count, so folders with 3, 10 and 7 items end up as 3, 7, 10, with the
         * fullest folder last.
         */
        public int compare(MediaFloder o1, MediaFloder o2) {
            if (o1.getMediaItems().size() > o2.getMediaItems().size()) {
                return 1;
            } else if (o1.getMediaItems().size() < o2.getMediaItems().size()) {
                return -1;
            }

            return 0;
        }
    }
}
