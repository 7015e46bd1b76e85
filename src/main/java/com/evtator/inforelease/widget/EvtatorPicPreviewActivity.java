/*
 * Shows a swipeable, zoomable pager of image URLs or file paths from the launching intent and
 * saves the page on screen to the device gallery. onCreate reads the extras, keeps an untouched
 * copy of the list and hands the shown list to the inner pager adapter, which loads each page with
 * Glide. The pager listener keeps mCurrentPosition and the counter in step with the visible page,
 * and saveFile reads that position: local paths are copied and media-scanned, http URLs go through
 * ShareImageDownloadTask and then MediaStore. With the delete flag set, both back paths return the
 * current list and each entry's original index.
 */
package com.evtator.inforelease.widget;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.R;
import com.evtator.inforelease.classinfo.ClassInfoShareBean;
import com.evtator.inforelease.classinfo.ShareImageDownloadTask;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 
 * 图片预览，可保存当前图片到本地相册
 * delete为true时，退出时返回图片列表及其原始下标位置
 * images参数包含所有图片，position为初始显示位置, default_image为 空白图
 * 
 */
public class EvtatorPicPreviewActivity extends CustomTitleActivity {
    public static final  String DELETE_BUNDLE_BOOL_NAME = "delete";  //是否可删除 false-no, true-yes
    public static final  String POSITION_BUNDLE_INT_NAME = "position";   //图片position
    public static final  String IMAGE_DEFAULT_INT_NAME = "default_image";  //默认空白图
    public static final  String IMAGES_BUNDLE_STRINGARRAY_NAME = "images";  //包含所有图片
    public static final  String SAVED_IMAGEPOSTIONS_BUNDLE_INTARRAY_NAME = "saved_image_positions";  //已保存的图片下标位置


    /**
     * Filled as a separate copy in onCreate, so index lookups in sendFinishResult still see the
     * list as it was passed in, whatever happens to the shown list.
     */
    private ArrayList<String> mOriginalPicUrlList = new ArrayList<String>();//为我们保存一份原始图片数据
    /**
     * Taken straight from the intent and shared by reference with ImagePagerAdapter, so the pager
     * and the returned result read the same list.
     */
    private ArrayList<String> mPicUrlList; //用来显示图片
    private ArrayList<Integer> mSavedPicPositions = new ArrayList<Integer>();

    private PhotoViewPager viewPager;
    private ImagePagerAdapter myAdapter;
    private TextView vpCountView;
    /**
     * Index of the page the pager last reported; saveFile uses it to pick which image to save.
     */
    private int mCurrentPosition;
    private boolean mDeleteEnable = false;
    private int mDefaultPic = R.drawable.empty_photo;

    //发送结果，包含删除图片后的最新状态
    public void sendFinishResult(){
        // Without the delete flag nothing is set here, so the caller gets whatever result was
        // otherwise in place.
        if(mDeleteEnable){
            mSavedPicPositions.clear();
            for(String s:mPicUrlList){
                // Maps each remaining entry back to its original index; indexOf returns the first
                // match, so duplicate URLs share one index. Example: original [a, b, a] with
                // current [a, b, a] gives [0, 1, 0].
                int originalPos = mOriginalPicUrlList.indexOf(s);
                mSavedPicPositions.add(originalPos);
                LogHelper.d("originalPos:"+originalPos);
            }
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra(SAVED_IMAGEPOSTIONS_BUNDLE_INTARRAY_NAME, mSavedPicPositions);  //将现有的图片位置传回去
            intent.putStringArrayListExtra(IMAGES_BUNDLE_STRINGARRAY_NAME, mPicUrlList);
            // The result has to be set before finish, which is why both back paths call this
            // method first.
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evtator_picpreview);

        mDeleteEnable = getIntent().getBooleanExtra(DELETE_BUNDLE_BOOL_NAME, false);
        // The images extra is required here, since the copy loop below iterates it directly.
        mPicUrlList = getIntent().getStringArrayListExtra(IMAGES_BUNDLE_STRINGARRAY_NAME);
        for(String s:mPicUrlList){
            mOriginalPicUrlList.add(s);
        }
        mDefaultPic = getIntent().getIntExtra(IMAGE_DEFAULT_INT_NAME, R.drawable.empty_photo);
        // Falls back to the first page when no position is passed.
        mCurrentPosition = getIntent().getIntExtra(POSITION_BUNDLE_INT_NAME, 0);

        initTitleBar("图片预览");
        LogHelper.d("mDeleteEnable:"+mDeleteEnable);
        setTitleNextBtnClickListener("保存", new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                saveFile();
            }
        });

        setTitleBackBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFinishResult();
                    finish();
                }
            });

        setMoveBackEnable(false);

        viewPager = (PhotoViewPager) findViewById(R.id.viewPager);
        vpCountView = (TextView)findViewById(R.id.image_vp_count);
        myAdapter  = new ImagePagerAdapter(mPicUrlList);
        viewPager.setAdapter(myAdapter);
        viewPager.setCurrentItem(mCurrentPosition);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // During a drag the reported position is the page at the left edge, so this equals
                // the displayed page only once scrolling settles; swiping from page 2 to page 3
                // keeps 2 until the scroll lands on 3.
                mCurrentPosition = position;

                // The counter is 1-based: position 0 of 5 images shows 1/5.
                vpCountView.setText((position+1)+"/"+mPicUrlList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void saveFile(){
        ArrayList<ClassInfoShareBean> infos = new ArrayList<ClassInfoShareBean>();
        ClassInfoShareBean file = new ClassInfoShareBean();
        file.url = mPicUrlList.get(mCurrentPosition);
        // Random id in 100000..999999; for example Math.random() = 0.5 gives (4.5 + 1) * 100000 =
        // 550000.
        file.id = (int)((Math.random()*9+1)*100000);
        file.text = "";
        // Anything not starting with http is treated as a local file path and copied directly
        // rather than downloaded.
        if(!file.url.startsWith("http")){
            File sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String cropFileName =  new Date().getTime()+".jpg";
            String pathName = sdCardDir+"/"+cropFileName;
            // The copy runs synchronously, so the file is complete before the scanner is asked to
            // index it.
            copyFile(file.url, pathName);

            String [] paths = {pathName};
            // Scanning makes the new file visible to gallery apps; the callback only logs.
            MediaScannerConnection.scanFile(this, paths, null,  new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("MediaScannerConnection", "onScanCompleted");
                    }
                });

            // Returning here keeps local files away from the download task.
            return;
        }

        infos.add(file);
        new ShareImageDownloadTask(EvtatorPicPreviewActivity.this, infos, new ShareImageDownloadTask.CbListener(){

            @Override
            public void start() {
                showCountProgressDialog();
            }

            @Override
            public void done(List<ClassInfoShareBean> infos, List<String> images) {
                LogHelper.d("images size:"+images.size());

                // Each downloaded file path is saved independently and counted, so the success
                // toast appears when at least one image was stored even if others failed.
                int success = 0;
                for(String s: images){
                    // From Android Q on, an entry is inserted with a name, type and relative
                    // path, the downloaded bytes are written into it, and only a completed write
                    // counts as a success.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        String imageName = "my_image_" + System.currentTimeMillis() + ".jpg"; // 自定义图片名称
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyApp/"); // 自定义保存路径

                        // insert can return null, in which case this image is skipped without
                        // being counted.
                        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        LogHelper.d("uri:" + uri);
                        if(uri != null){
                            boolean written = false;
                            FileInputStream in = null;
                            OutputStream out = null;
                            try {
                                in = new FileInputStream(s);
                                out = getContentResolver().openOutputStream(uri);
                                byte[] buffer = new byte[1024];
                                int readByte;
                                while ((readByte = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, readByte);
                                }
                                out.flush();
                                written = true;
                            } catch (IOException e) {
                                LogHelper.d("e:"+e);
                            } finally {
                                try {
                                    if (in != null)
                                        in.close();
                                    if (out != null)
                                        out.close();
                                } catch (IOException e) {
                                    // A failed close also counts as a failed write, so the
                                    // inserted entry is removed below.
                                    written = false;
                                    LogHelper.d("e:"+e);
                                }
                            }
                            if(written){
                                success++;
                            }else{
                                // Removes the inserted row so an incomplete image does not stay in
                                // the gallery.
                                getContentResolver().delete(uri, null, null);
                            }
                        }
                    }else{
                        String imgSaved;
                        try {
                            // Before Android Q, insertImage copies the file into the gallery and
                            // returns its URI as a string, or null when it fails.
                            imgSaved = MediaStore.Images.Media.insertImage(getContentResolver(), s, "title", "description");
                            LogHelper.d("imgSaved:"+imgSaved);
                            if(imgSaved!=null){
                                success++;
                            }
                        } catch (FileNotFoundException e) {
                            LogHelper.d("e:"+e);
                        }
                    }
                }


                // Dismissed before either toast, whatever the count.
                hideProgressDialog();
                if(success>0){
                    reportToast("已保存至本地相册");

                }else{
                    reportToast("保存失败");
                }
            }
        }).execute(new String[]{"0"});
    }

    /**
     * Byte-by-byte copy through a 1 KB buffer. The saved toast is shown only after the copy
     * completes.
     */
    public void copyFile(String oldPath, String newPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(oldPath);
            out = new FileOutputStream(newPath);

            byte[] buffer = new byte[1024];
            int readByte = 0;
            // Stops once read returns -1 at end of file.
            while ((readByte = in.read(buffer)) > 0) {
                out.write(buffer, 0, readByte);
            }
            reportToast("已保存至本地相册");
        } catch (IOException e) {
            reportToast("保存异常");
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                // A close failure after a successful copy shows this toast on top of the success
                // toast already shown.
                reportToast("保存异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one PhotoView per page on demand and removes it when the pager discards that page;
     * the page view itself serves as the pager's key object.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> images;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // A new view is created each time; nothing is reused between pages.
            PhotoView imageView = new PhotoView(EvtatorPicPreviewActivity.this);
            LogHelper.d("url:"+images.get(position));
            ((RequestBuilder) Glide.with(EvtatorPicPreviewActivity.this).load(images.get(position))
                    .placeholder(mDefaultPic)).into(imageView);
            view.addView(imageView, 0);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the view itself as the page key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores whatever it receives.
            return null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The result is set on key down, before super handles the back key and the
                    // activity finishes.
                    sendFinishResult();
                }
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
