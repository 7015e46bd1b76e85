/*
 * Lets the user pick pictures from the device's images, grouped by folder, or take one with the
 * camera, and returns the chosen paths in the result intent. onCreate reads the selection limit
 * and mode, then getImages checks permissions, shows a progress dialog and scans media on a
 * background thread. When the scan finishes it posts message 272, and the handler builds the
 * folder popup and shows the first folder through selected(). selected() rebuilds the grid adapter
 * each time and carries the previous selection list forward. Camera captures come back through
 * onActivityResult and are merged into mAllImgs, the folder counts and the selection.
 */
package com.evtator.inforelease.widget;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.R;
import com.evtator.inforelease.plan.create.PicPreviewActivity;
import com.evtator.inforelease.plan.create.pictureAdd.ImageFloder;
import com.evtator.inforelease.plan.create.pictureAdd.ImgFileOrder;
import com.evtator.inforelease.plan.create.pictureAdd.ListImageDirPopupWindow;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LocalMediaLoader2;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.widgets.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BasePictureSelActivity extends CustomTitleActivity implements ListImageDirPopupWindow.OnImageDirSelected {

    /**
     * Key under which the result intent carries the selected image paths as an ArrayList of
     * strings.
     */
    public static final String SEL_IMAGES_STRING_EXTRA = "sel_images";
    /**
     * Key for the maximum number of selectable images; onCreate falls back to 1 when it is absent.
     */
    public static final String MAX_COUNT_INT_EXTRA = "max_count";
	private GridView mGirdView;
    private TextView mChooseDir;
    private TextView mImageCount;
    private int mScreenHeight;
 
    private ProgressDialog mProgressDialog;
    
    /**
     * Folder entries shown in the popup; addImage treats index 0 as the whole-library entry, and
     * data2View shows index 0 first.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    
    protected NewPicSelAdapter mAdapter;

    private ListImageDirPopupWindow mImageDirPopupWindow;
    
    private RelativeLayout mBottomLy;
    
    /**
     * Mode read from the "pic_select_type" extra: 1 hides the confirm button and checkboxes and
     * returns a tapped image at once, while any other value uses multi-select with preview.
     */
    private int mSelectPictureType;
    
    /**
     * Every scanned image path; outside mode 1, scanImages puts the "camera" placeholder at index
     * 0, which is why addImage inserts captures at index 1.
     */
    private ArrayList<String> mAllImgs=new ArrayList<String>();
    
    // Called once scanning has finished (message 272)
    private Handler mHandler = new Handler(){
		// Runs on the main thread after the background scan posts 272. The dialog is skipped once
		// destroyed, and data2View does nothing while mImageFloders is empty.
		@Override
		public void handleMessage(Message msg) {
			
			if(!isDestroyed())
			    mProgressDialog.dismiss();
			data2View(); 
			initListDirPopupWindw(); 
		}
	};
    /**
     * Request code matched in onRequestPermissionsResult to resume loading after the system
     * permission prompt.
     */
    private int MY_PERMISSIONS_REQUEST_CAMERA = 100;
	/**
	 * Selection cap, copied into the adapter's maxLength in selected() and checked again by
	 * addImage for camera captures.
	 */
	public int mMaxPictureCount = 1;
    /**
     * Request code matched in onActivityResult to recognise the camera's return.
     */
    private int REQUEST_CODE_CAPTURE_CAMEIA = 0x01;
    /**
     * Absolute path the camera is told to write to; it stays null until the first capture, so
     * onActivityResult skips addImage before that.
     */
    private String mCapturePath = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_picture_layout);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Kept to size the folder popup at 70% of the screen height.
        mScreenHeight = outMetrics.heightPixels;
        
        mMaxPictureCount = getIntent().getIntExtra(MAX_COUNT_INT_EXTRA, 1);
        mSelectPictureType = getIntent().getIntExtra("pic_select_type", 0);
        LogHelper.d("mMaxPictureCount:"+mMaxPictureCount);
        initTitleBar("选择图片");
        setTitleNextBtnClickListener("确定", new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The adapter exists only after a scan has finished and selected() has run, so the
				// button does nothing before then.
				if (mAdapter == null) {
					return;
				}
				// Copies the adapter's selection into an ArrayList so it can be sent under
				// SEL_IMAGES_STRING_EXTRA.
				ArrayList<String> selImages = new ArrayList<String>();
				for (int i = 0; i < mAdapter.mSelectedImage.size(); i++) {
					selImages.add(mAdapter.mSelectedImage.get(i));
				}
				Intent retIntent = new Intent();
				retIntent.putExtra(SEL_IMAGES_STRING_EXTRA, selImages);
				setResult(RESULT_OK, retIntent);
				finish();
			}
        });
        
        // Type 1: pick a single picture directly, no confirm button
        if(mSelectPictureType == 1){
        	setTitleNextBtnHide();
        }
        
        // Must run before getImages, because getImages calls initEvent, which attaches a listener
        // to mBottomLy found here.
        initView();

        getImages();


    }
    /**
     * Returns true only if camera, read-storage and write-storage permissions are all granted.
     * Otherwise, when the GlobalUtil flag is false, it shows an explanation dialog: accepting sets
     * the flag and calls this method again, which then asks the system; declining clears it. When
     * the flag is already true it requests the permissions directly and clears the flag, so the
     * next refusal shows the dialog again. The answer arrives in onRequestPermissionsResult.
     */
    private boolean hasAuthority() {
        LogHelper.d("-----initAuthority--------");

        String permissions[] = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)  != PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this, R.string.permission, 2000).show();
            if (!GlobalUtil.instance().getPermissionsApply()) {
                String tip = "为了"+"获取设备中图片列表供您选择，并支持自定义拍摄"+"，我们需要申请您设备的相机相关权限、读写手机上的图片及文件权限";
                new CommonPermissionDialog(BasePictureSelActivity.this, tip, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GlobalUtil.instance().setPermissionsApply(false);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GlobalUtil.instance().setPermissionsApply(true);
                        hasAuthority();
                    }
                }).show();
                return false;
            }else{
                ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_CAMERA);
            }
            GlobalUtil.instance().setPermissionsApply(false);
            return false;
        }
        LogHelper.d("Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
        LogHelper.d("Build.VERSION_CODES.M " + Build.VERSION_CODES.M);
        return true;

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // All three results must be granted; an empty result array, as from a cancelled
            // prompt, counts as a denial.
            if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
            && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                getImages();
            } else {
                Toast.makeText(this, "相关权限被拒绝！", 1500).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Loads folders through LocalMediaLoader2: the folder callback keeps a non-empty list and
     * posts 272 even when nothing was found, so the progress dialog is still dismissed; the data
     * callback stores the flat path list.
     */
    private void scanImages2() {

        new LocalMediaLoader2(this, 1, 60L, 1L).loadAllMedia(folders -> {
            // An empty result leaves the earlier folder list in place; if that is empty too,
            // data2View shows nothing.
            if (folders.size() > 0) {
                mImageFloders = folders;
                ImageFloder folder = folders.get(0);
            }
            mHandler.sendEmptyMessage(272);
        }, new LocalMediaLoader2.onDataListener() {
            @Override
            public void onData(ArrayList<String> allImgs) {
                mAllImgs = allImgs;
            }
        });

    }
    /**
     * Queries MediaStore for JPEG and PNG images, newest modified first, and groups each readable
     * file by its parent directory into a folder with its first image and a count, while
     * collecting every path in mAllImgs. It then adds the app's photo directory when the query did
     * not cover it, sorts, and puts an all-pictures entry at index 0.
     */
    private void scanImages(){
        ArrayList<String> dirPaths = new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        Cursor cursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED+" DESC");
        mImageFloders.clear();
        String path = ImageUtils.getExternalPhotoDirectory();
        
        // Stays true unless some queried image lies directly in the app's photo directory; in that
        // case the directory is listed from disk instead.
        boolean loadddefault = true;
        while (cursor.moveToNext())
        {
            String path2 = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File file = new File(path2);
            if(file.exists()&& file.canRead()){
            	File parentFile = file.getParentFile();
            	if(parentFile==null)continue;
            	String path3 = parentFile.getAbsolutePath();
                boolean alreadyExist = false;
                // dirPaths and mImageFloders are appended together, so the index found here in
                // dirPaths is the same folder in mImageFloders; for example, with dirPaths [A, B]
                // and path3 B, position ends at 1.
                int position = -1;
                for(String existPath :dirPaths){
                    position++;
                    if(existPath.equals(path3)){
                        alreadyExist = true;
                        break;
                    }
                }
                ImageFloder imageFloder = null;
                if(!alreadyExist){
                    imageFloder = new ImageFloder();

                    imageFloder.setDir(path3);
                    imageFloder.setFirstImagePath(path2);
                    mImageFloders.add(imageFloder);
                    dirPaths.add(path3);
                    if(path.equals(path3)){
                    	loadddefault = false;
                    }
                }else{
                    imageFloder = mImageFloders.get(position);
                }
                mAllImgs.add(path2);
                imageFloder.setCount(imageFloder.getCount()+1);
            }
        }
        if(loadddefault){
        	ArrayList<String> paths= getImageList(path);
        	// Example: if the photo directory holds two images unknown to MediaStore, this entry
        	// gets count 2, its first sorted image, and is inserted ahead of the queried folders.
        	dirPaths.add(path);
        	ImageFloder imageFloder = new ImageFloder();
        	imageFloder.setDir(path);
        	if(paths!=null&&paths.size()>0){
        		imageFloder.setFirstImagePath(paths.get(0));
        		imageFloder.setCount(paths.size());
            	for(int i=0;i<paths.size();i++){
            		// Skips paths MediaStore already supplied, so an image is not listed twice in
            		// the all-pictures view.
            		if(!mAllImgs.contains(paths.get(i))){
            			mAllImgs.add(paths.get(i));
            		}
            	}
            }
        	mImageFloders.add(0, imageFloder);
        }
        // Newest first by file modification time, across all folders.
        Collections.sort(mAllImgs, new ImgFilePathOrder());
        cursor.close();
        // First grid entry is the camera tile
        if(mSelectPictureType != 1){
        	mAllImgs.add(0,"camera");
        }
        ImageFloder imageFloder = new ImageFloder();
        imageFloder.setAllImageFolder(true);
        imageFloder.setName(
                getBaseContext().getString(R.string.all_pic));
        // The camera placeholder is not a picture: 10 images plus "camera" give size 11 and a
        // count of 10.
        if(mSelectPictureType == 1)
        	imageFloder.setCount(mAllImgs.size());
        else
        	imageFloder.setCount(mAllImgs.size() - 1);
        // In camera mode index 0 is the placeholder, so the cover image is taken from index 1.
        if(mSelectPictureType == 1){
            if(mAllImgs.size()>0)
                imageFloder.setFirstImagePath(mAllImgs.get(0));
        }else{
            if(mAllImgs.size()>1)
                imageFloder.setFirstImagePath(mAllImgs.get(1));
        }
        // Inserted last so it precedes the default folder added above.
        mImageFloders.add(0, imageFloder);
        mHandler.sendEmptyMessage(272);
    }

    /**
     * Stops when permissions are missing; loading resumes from onRequestPermissionsResult once
     * they are granted. It then creates the app's photo directory or, if present, deletes the
     * files in it, checks that external storage is mounted, and starts the background scan.
     */
    private void getImages()
    {
        LogHelper.d("---getImages----");
        if(!hasAuthority()){
            return;
        }
        String path = ImageUtils.getExternalPhotoDirectory();
        File file = new File(path);
        if(!file.exists()){
        	file.mkdirs();
        }else{
        	// This is the directory getImageFromCamera writes captures into, so earlier captures
        	// are removed on each load.
        	FileUtil.deleteFilesInDir(file);
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Toast.makeText(this, R.string.no_ex_storage, 1500).show();
            return;
        }
        // Dismissed by mHandler when message 272 arrives.
        mProgressDialog = ProgressDialog.show(BasePictureSelActivity.this, null, getResources().getString(R.string.adding_pictures));
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                scanImages2();
            }
        }).start();
        initEvent();

    }

    /**
     * Collects every image file under the given directory, searching all subdirectories through
     * getFileList.
     */
    private ArrayList<File> getImageListOnSys(File filepath){
        ArrayList<File> files = new ArrayList<File>();
        getFileList(filepath, files);
        return files;
    }

    /**
     * Depth-first walk; a directory whose listFiles returns null, such as an unreadable one, is
     * skipped instead of failing.
     */
    private void getFileList(File filepath, ArrayList<File> files){
        if(filepath.isDirectory()){
            File [] fileForder =filepath.listFiles();
            if(fileForder==null)return ;
            for(int i=0;i<fileForder.length;i++){
                getFileList(fileForder[i], files);
            }
        }else{
            if(ImageUtils.checkIsImageFile(filepath.getPath())){
                files.add(filepath);
            }
        }
    }

    private void initView()
    {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);

        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);

    }

    /**
     * Tapping the bottom bar opens the folder popup and dims the window to half opacity; the
     * popup's dismiss listener restores full opacity.
     */
    private void initEvent()
    {
        mBottomLy.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	// With only one entry there is nothing to switch to, and the popup is null until
            	// the scan has finished.
            	if(mImageFloders.size()==1){
            		return;
            	}
            	if(mImageDirPopupWindow==null){
            		return;
            	}
                mImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .5f;
                getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * In mode 1 a tap returns just that image as the result; in other modes it opens a preview of
     * it.
     */
    private void setOnImageClickedListener() {
    	if(mAdapter==null)return;
    	mAdapter.setOnImageClickedListener(new NewPicSelAdapter.OnImageClicked(){

			@Override
			public void onImageClicked(String imagepath) {
                if(mSelectPictureType == 1){
                    if (mAdapter == null) {
                        return;
                    }
                    ArrayList<String> selImages = new ArrayList<String>();
                    selImages.add(imagepath);
                    Intent retIntent = new Intent();
                    retIntent.putExtra(SEL_IMAGES_STRING_EXTRA, selImages);
                    setResult(RESULT_OK, retIntent);
                    finish();
                }else{
                    startPicPreviewActivity(imagepath);
                }
			}
    		
    	});
    }
    
    private void startPicPreviewActivity(String path) {
		Intent intent = new Intent(this,PicPreviewActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}

    /**
     * Lists image files directly in one directory, without subdirectories, sorted by ImgFileOrder,
     * as absolute paths; a missing or unreadable directory gives an empty list.
     */
    private ArrayList<String> getImageList(String path){
        File dir = new File(path);
        String[] imgs = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (ImageUtils.checkIsImageFile(filename)) return true;
                return false;
            }
        });
        if(imgs==null){
            return new ArrayList<String>();
        }
        List<File> files = new ArrayList<>();
        for(int i=0;i<imgs.length;i++){
            files.add(new File(path, imgs[i]));
        }
        Collections.sort(files, new ImgFileOrder());
        ArrayList<String> imgPaths = new ArrayList<>();
        for(int i=0;i<files.size();i++){
            imgPaths.add(files.get(i).getAbsolutePath());
        }
        return imgPaths;
    }
    /**
     * For the all-pictures entry it returns a de-duplicated copy of mAllImgs, including any
     * "camera" placeholder. For other folders it keeps only paths whose parent equals the folder's
     * directory exactly, so /sdcard/DCIM/x/b.jpg is not part of /sdcard/DCIM, and it updates the
     * folder's count to match.
     */
    private ArrayList<String> getImageListFromImageFolder(ImageFloder imageFloder){
    	ArrayList<String> arrayList = new ArrayList<>();
        if(imageFloder.isAllImageFolder()){
        	for(int i=0;i<mAllImgs.size();i++){
        		if(!arrayList.contains(mAllImgs.get(i))){
        			arrayList.add(mAllImgs.get(i));
        		}
        	}
        	return arrayList;
        }
        for(int i=0;i<mAllImgs.size();i++){
            String imgPath = mAllImgs.get(i);
            File parent = new File(imgPath).getParentFile();
            if(parent!=null){
            	String parentPath = parent.getAbsolutePath();
            	if(parentPath!= null &&!arrayList.contains(imgPath)
                        && parentPath.equals(
                        imageFloder.getDir())){
                	arrayList.add(imgPath);
            	}
            }else{
            	LogHelper.d("imagepath:"+imgPath);            	
            }
        }
        imageFloder.setCount(arrayList.size());
        return arrayList;
    }
    /**
     * Called by the popup, by data2View and by addImage. It builds a new adapter for the folder's
     * images and hands it the previous adapter's selection list, so choices survive folder
     * switches. It then wires camera and tap listeners, applies the cap, and updates the count and
     * folder labels before closing the popup.
     */
    @Override
    public void selected(ImageFloder floder)
    {
    	if(floder.isAllImageFolder()){
    		mChooseDir.setText(floder.getName());    		
    	}else{
    		floder.getDir();
    	}
        List<String > selList = null;
        if(mAdapter!=null)selList = mAdapter.mSelectedImage;
    	mAdapter = new NewPicSelAdapter(BasePictureSelActivity.this, getImageListFromImageFolder(floder), R.layout.add_picture_grid_item);

        if(mSelectPictureType == 1){
            mAdapter.hideCheckbox = true;
        }
        if(selList!=null)mAdapter.mSelectedImage = selList;
        mAdapter.setOnCamerClickedlistener(new NewPicSelAdapter.OnCamerClicked() {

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
        // When the all-pictures entry's count is exactly 1, the none_piece text is shown instead
        // of a number.
        if(floder.isAllImageFolder()&&floder.getCount()==1){
        	mImageCount.setText(getBaseContext().getString(R.string.none_piece));
        }else{
            mImageCount.setText(floder.getCount()+getBaseContext().getString(R.string.piece));
        }
        mChooseDir.setText(floder.getName());

        if (mImageDirPopupWindow != null&&mImageDirPopupWindow.isShowing())
        {
        	mImageDirPopupWindow.dismiss();        	
        }

    }
	/**
	 * Names the capture file by the current time in milliseconds inside the app's photo directory.
	 * On API 24 and above it inserts a MediaStore row for that path and passes its content Uri,
	 * because file Uris handed to other apps are rejected there; older versions pass the file Uri.
	 */
	protected void getImageFromCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String path = ImageUtils.getExternalPhotoDirectory();
			File file = new File(path,
					System.currentTimeMillis() + ".jpg");
			mCapturePath = file.getAbsolutePath();
			LogHelper.d("capturePath:"+"  "+mCapturePath);
            Uri uri = null;
            if(Build.VERSION.SDK_INT>=24) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, mCapturePath);
                uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                uri = Uri.fromFile(file);
            }
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(getImageByCamera,
                    REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(this, R.string.confirm_SDcard,
                    3000).show();
        }
	}
	
	/**
	 * Does nothing if the camera wrote no file, as when the user cancels. Otherwise it counts the
	 * capture in entry 0 and in the first folder whose directory text occurs in the path, so
	 * /sdcard/DCIM matches /sdcard/DCIM/Camera/1.jpg. With a cap of 1 the capture replaces the
	 * selection; otherwise it is added only while under the cap. Finally it reshows entry 0.
	 */
	private void addImage(){
		File file = new File(mCapturePath);
		if(!file.exists())return ;
    	mAllImgs.add(1,mCapturePath);

    	ImageFloder wholeImageFloder = mImageFloders.get(0);
    	wholeImageFloder.setCount(wholeImageFloder.getCount()+1);
    	for(ImageFloder imageFloder: mImageFloders){
    	    String path = imageFloder.getDir();
    	    // Entries without a directory, such as the all-pictures entry, would match nothing
    	    // meaningful and are skipped.
    	    if(path==null||path.isEmpty())continue;
    	    if(mCapturePath.contains(path)){
    	        imageFloder.setCount(imageFloder.getCount()+1);
    	        imageFloder.setFirstImagePath(mCapturePath);
                break;
            }
        }
        if(mAdapter!=null&&mAdapter.mSelectedImage!=null&&!mAdapter.mSelectedImage.contains(mCapturePath)){
        	if(mMaxPictureCount==1){
        		mAdapter.mSelectedImage.clear();
        		mAdapter.mSelectedImage.add(mCapturePath);
        	}else{
        		if(mAdapter.mSelectedImage.size()<mMaxPictureCount){
            		mAdapter.mSelectedImage.add(mCapturePath);
            	}        		
        	}
        }
    	mImageFloders.get(0).setFirstImagePath(mCapturePath);
    	selected(mImageFloders.get(0));
    	 
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    	// The result code is not checked; addImage relies on the file existing instead.
    	if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
    		LogHelper.d("capturePath:"+mCapturePath);
            if(mCapturePath!=null){
                addImage();
            }
        }
    }
    
    /**
     * Shows the first folder entry once the scan has filled the list.
     */
    private void data2View()
    {
    	if(mImageFloders.isEmpty())return;
    	selected(mImageFloders.get(0));
    }
    
    private void initListDirPopupWindw()
    {
    	// Width -1 matches the parent; the height is 70% of the screen, for example 1344 pixels on
    	// a 1920-pixel screen.
    	mImageDirPopupWindow = new ListImageDirPopupWindow(
                -1, (int) (mScreenHeight * 0.7),
                mImageFloders, LayoutInflater.from(this).inflate(
                R.layout.list_dir, null));

        mImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the adapter's selection list, which selected() passes from one adapter to the
		// next.
		if(mAdapter!=null&&mAdapter.mSelectedImage.size()>0)mAdapter.mSelectedImage.clear();

        // Drops a pending 272 from a scan that finishes after the activity is destroyed.
        if(mHandler!=null)mHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Orders paths newest first by file modification time; files that do not exist report 0 and
	 * sort last. It compares the longs directly instead of subtracting them, so large differences
	 * cannot overflow an int.
	 */
	public class ImgFilePathOrder implements Comparator<String>{

		@Override
		public int compare(String lhs, String rhs) {
			File lfile = new File(lhs);
			File rfile = new File(rhs);
			if(lfile.lastModified()>rfile.lastModified()){
				return -1;
			}else if(lfile.lastModified()==rfile.lastModified()){
				return 0;
			}else{
				return 1;
			}
		}
		
	}
	
}
