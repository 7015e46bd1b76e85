/*
 * Shows a full-screen preview of the images and videos passed in the intent, paged with
 * VideoAndPicPagerAdapter, with a save action and, when the is_edit extra is "edit", a delete
 * action. setData and onPageSelected post startVideo 500 ms later when the page is a video.
 * startVideo takes the container, play button and loading ring the adapter recorded for that
 * index, builds a new player, sizes it from metadata read on a worker thread, and attaches it.
 * Each startVideo call detaches the previous player, and a page change stops playback. saveFile
 * copies local files into the public Pictures directory or downloads remote ones, and deletions
 * are returned to the caller when the screen is left.
 */
package com.evtator.smartcampus.view;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.classinfo.ClassInfoShareBean;
import com.evtator.inforelease.classinfo.ShareImageDownloadTask;
import com.evtator.inforelease.classinfo.ShareVideoDownloadTask;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.CustomVideoView;
import com.evtator.inforelease.widget.PhotoViewPager;
import com.evtator.smartcampus.flower.CommonFileBean;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VideoAndPicPreviewActivity extends CustomTitleActivity {

    public static String TAG = "VideoAndPicPreviewActivity";
    private PhotoViewPager viewPager;
    private TextView vpCountView;
    /**
     * Replaced by the intent's list in setData; the same list object is shared with the adapter,
     * so removing from it here also shrinks the pager.
     */
    private ArrayList<CommonFileBean> dataList = new ArrayList<>();
    private int mPosition = 0;
    /**
     * Index of the page the user is on, kept in step by setData and onPageSelected; save and
     * delete both act on it.
     */
    private int currentPage = 0;
    private  String previewType="preview";
    /**
     * Collects the fileUrl of each deleted item, returned to the caller as the remove_list extra.
     */
    private ArrayList<String> removeIdList = new ArrayList<>();
    private VideoAndPicPagerAdapter myAdapter;

    //视频相关
    private CustomVideoView mVideoView;// 视频播放控件
    /**
     * One controller is created in setData and given to every player that startVideo builds.
     */
    private MediaController mediaController;
    /**
     * The container the current player was added to, kept so the next startVideo can remove that
     * player first.
     */
    private RelativeLayout mVideoRl;

    /**
     * Set by the first delete; from then on leaving the screen returns remove_list with RESULT_OK.
     */
    private boolean isEdit=false;
    /**
     * Set in onDestroy so a player that finishes preparing afterwards does not touch the views.
     */
    private boolean isDestroy=false;

    //移除
    private boolean isRemove;
    private int widthPixels;
    private int heightPixels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_pic_preview_layout);
        initView();
    }

    private void initView(){
        initTitleBar("预览");
        previewType = getIntent().getStringExtra("is_edit");
        if(previewType!=null && previewType.equals("edit")){
            setTitleNextBtnClickListener("保存", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveFile();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isRemove = true;
                            isEdit = true;
                            // The order matters: the URL is taken and playback stopped before the
                            // item is removed, while currentPage still points at it.
                            removeIdList.add(dataList.get(currentPage).fileUrl);
                            if(dataList.get(currentPage).fType==3){//如果删除的是视频停止视频播放
                                if(mVideoView!=null && mVideoView.isPlaying()){
                                    mVideoView.stopPlayback();
                                }
                                if(mediaController.isShowing()){
                                    mediaController.hide();
                                }
                            }
                            dataList.remove(currentPage);
                            // The adapter returns POSITION_NONE, so this re-creates every page and
                            // re-records the view lists for the new indexes.
                            myAdapter.notifyDataSetChanged();

                            // Deleting the last item ends the screen at once, adding empty_list
                            // true so the caller can tell the list is now empty.
                            if(dataList.size()==0){
                                Intent intent = new Intent();
                                intent.putExtra("remove_list",removeIdList);
                                intent.putExtra("empty_list",true);
                                setResult(RESULT_OK,intent);
                                finish();
                            }

                        }
                   });

            setTitleBackBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isEdit){//编辑过不管什么结果都返回删除的id集合
                        Intent intent = new Intent();
                        intent.putExtra("remove_list",removeIdList);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else{
                        finish();
                    }
                }
            });
        }else{
            setTitleNextBtnClickListener("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击后保存
                    saveFile();

                }
            });
        }

        setMoveBackEnable(false);
        viewPager =  findViewById(com.evtator.smartband.R.id.viewPager);
        vpCountView = findViewById(com.evtator.smartband.R.id.image_vp_count);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        setData();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float v, int i1) {
                // Shows a one-based counter, for example position 0 of 3 items gives "1/3".
                vpCountView.setText((position+1)+"/"+dataList.size());

                // After a delete, onPageSelected may not fire for the page that moves into view,
                // so this starts its video in its place; the flag limits this to one call.
                if(isRemove){
                    if(dataList.get(position).fType==3){
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                startVideo(position);
                            }
                        }, 500);
                    }
                    isRemove = false;
                }
            }

            @Override
            public void onPageSelected(final int position) {
                currentPage = position;
                // Only one of the two is done: a playing video is stopped, otherwise a controller
                // still showing is hidden.
                if(mVideoView!=null && mVideoView.isPlaying()){//切换过程中停止视频播放
                    mVideoView.stopPlayback();
                }else if(mediaController!=null && mediaController.isShowing()){
                    mediaController.hide();
                }

                if(dataList.get(position).fType==3){
                    // The 500 ms delay gives the pager time to create the page, because startVideo
                    // reads the views the adapter records in instantiateItem.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            startVideo(position);
                        }
                    }, 500);
                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    private void saveFile (){
        ArrayList<ClassInfoShareBean> shareList = new ArrayList<>();
        ClassInfoShareBean shareBean = new ClassInfoShareBean();
        shareBean.url = dataList.get(currentPage).fileUrl;
        // Math.random() * 9 + 1 lies in [1, 10), so the id is between 100000 and 999999; for
        // example 0.5 gives 5.5 * 100000 = 550000.
        shareBean.id = (int)((Math.random() * 9 + 1) * 100000);
        //预览不带文本
        shareBean.text = "";
        shareList.add(shareBean);

        if(dataList.get(currentPage).fType==3){//视频

            // A URL not starting with "http" is treated as a local path and copied; otherwise the
            // file is downloaded first.
            if (!shareBean.url.startsWith("http")){
                // The file is named by the current time in milliseconds, so each save writes a new
                // file.
                String  timeStamp = new Date().getTime()+".mp4";
                String filePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)  + "/" + timeStamp;

                copyFile(shareBean.url, filePath);
                // The scan makes the copied file known to the media store so it shows up in the
                // gallery; completion is only logged.
                MediaScannerConnection.scanFile(this,
                        new String[] { filePath },
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.d("MediaScannerConnection", "onScanCompleted");
                            }
                        });
            }else{
                downloadSaveVideo(shareList);
            }

        }else{



            if (!shareBean.url.startsWith("http")){
                String  timeStamp = new Date().getTime()+".jpg";
                String filePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)  + "/" + timeStamp;

                copyFile(shareBean.url, filePath);
                MediaScannerConnection.scanFile(this,
                        new String[] { filePath },
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.d("MediaScannerConnection", "onScanCompleted");
                            }
                        });
            }else{


                // The download task calls start before downloading and done with the local paths
                // of the downloaded images, which are then added to the gallery.
                ShareImageDownloadTask download = new ShareImageDownloadTask(VideoAndPicPreviewActivity.this, shareList, new ShareImageDownloadTask.CbListener() {

                    @Override
                    public void start() {
                        showCountProgressDialog();
                    }

                    @Override
                    public void done(List<ClassInfoShareBean> shareList, List<String> images) {

                        int successCount = 0;
                        LogHelper.d("images size:" + images.size());
                        for (String path : images) {
                            // From Android Q on, a MediaStore row is inserted, the downloaded
                            // file is written into it, and it is counted as a success once written.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // Android Q 及以上通过 MediaStore 插入相册记录
                                String displayName = "my_image_" + System.currentTimeMillis() + ".jpg";
                                ContentValues values = new ContentValues();
                                values.put("_display_name", displayName);
                                values.put("mime_type", "image/jpeg");
                                values.put("relative_path", Environment.DIRECTORY_PICTURES + "/MyApp/");
                                Uri uri = getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                LogHelper.d("uri:" + uri);
                                if (uri != null) {
                                    if (writeToUri(path, uri)) {
                                        successCount++;
                                    } else {
                                        getContentResolver().delete(uri, null, null);
                                    }
                                }

                            } else {
                                try {
                                    String imgSaved = MediaStore.Images.Media.insertImage(
                                            getContentResolver(), path, "title", "description");
                                    LogHelper.d("imgSaved:" + imgSaved);
                                    // insertImage returns null when it could not add the image, so
                                    // only a non-null result counts as a success.
                                    if (imgSaved != null) {
                                        successCount++;
                                    }
                                } catch (FileNotFoundException e) {
                                    LogHelper.d("e:" + e);
                                }
                            }

                        }
                        hideProgressDialog();
                        // One toast covers the whole batch: it reports success if at least one
                        // image was saved.
                        if(successCount>0){
                            reportToast("已保存至本地相册");
                        }else{
                            reportToast("保存失败");
                        }
                    }
                });
                download.execute("0");
            }



        }

    }

    /**
     * Copies in 1024-byte chunks until read returns no more bytes, then shows the saved toast; any
     * IOException shows the error toast instead, and both streams are closed in finally whichever
     * way the copy ends.
     */
    public void copyFile(String oldPath$Name, String newPath$Name) {
        FileInputStream inputSteam = null;
        FileOutputStream outputSteam = null;
        try {
            inputSteam = new FileInputStream(oldPath$Name);
            outputSteam = new FileOutputStream(newPath$Name);
            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            while ((bytesRead = inputSteam.read(buffer)) > 0) {
                outputSteam.write(buffer, 0, bytesRead);
            }
            reportToast("已保存至本地相册");
        }catch (IOException e){
            reportToast("保存异常");
            e.printStackTrace();
        }finally {
            try {
                if (inputSteam != null) {
                    inputSteam.close();
                }
                if (outputSteam != null) {
                    outputSteam.close();
                }
            }catch (IOException e){
                reportToast("保存异常");
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true only after the whole file has been copied into the content URI; it returns
     * false if the resolver gives no output stream or an IOException occurs, and the caller then
     * deletes the row it inserted.
     */
    private boolean writeToUri(String path, Uri uri) {
        FileInputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = getContentResolver().openOutputStream(uri);
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogHelper.d("e:" + e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogHelper.d("e:" + e);
            }
        }
    }

    /**
     * The progress dialog opens in start and closes in done, which shows the saved toast whatever
     * result is passed.
     */
    private void downloadSaveVideo(ArrayList<ClassInfoShareBean> shareList) {

        ShareVideoDownloadTask download = new ShareVideoDownloadTask(VideoAndPicPreviewActivity.this, shareList, new ShareVideoDownloadTask.OnVideoDownloadListener() {

            @Override
            public void done(Integer result) {
                //保存相册
                hideProgressDialog();
                reportToast("已保存至本地相册");

            }

            @Override
            public void start() {
                showCountProgressDialog();
            }
        });
        download.execute("video");

    }

    @Override
    public void onBackPressed() {
        // Same result as the title bar's back button, so both ways out return the deleted items
        // once anything was removed.
        if(isEdit){//编辑过不管什么结果都返回删除的id集合
            Intent intent = new Intent();
            intent.putExtra("remove_list",removeIdList);
            setResult(RESULT_OK,intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    private void setData(){
        // The intent must carry the list and mPosition must be a valid index into it, because it
        // is read at once to check whether the first page is a video.
        dataList = getIntent().getParcelableArrayListExtra("CommonFileBeans");
        mPosition = getIntent().getIntExtra("mPosition", 0);
        currentPage = mPosition;
        mediaController  = new MediaController(VideoAndPicPreviewActivity.this);
        myAdapter = new VideoAndPicPagerAdapter(this, this, dataList);
        viewPager.setAdapter(myAdapter);

        // The adapter is set before the current item so the pager opens on the page the caller
        // chose.
        viewPager.setCurrentItem(mPosition);

        if(dataList.get(mPosition).fType==3){
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    startVideo(mPosition);
                }
            }, 500);
        }

    }


    /**
     * i must be a page whose views the adapter has already recorded, because the play button and
     * loading ring are read from its lists and used at once.
     */
    private void startVideo(final int i){
        // Removing the previous player from its container means only the newest player remains in
        // a page.
        if(mVideoRl!=null){
            mVideoRl.removeAllViews();
        }

        final RelativeLayout video_play_btn = (RelativeLayout) myAdapter.getPlayViewList().get(i);
        final ProgressBar video_loading = (ProgressBar) myAdapter.getBarViewList().get(i);

        video_play_btn.setVisibility(View.VISIBLE);
        video_loading.setVisibility(View.VISIBLE);


        video_play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field when clicked, so the button always starts the most recently
                // built player.
                if(mVideoView!=null){
                    mVideoView.start();
                }
            }
        });


        mVideoRl = (RelativeLayout) myAdapter.getViewList().get(i);
        mVideoView = new CustomVideoView(this);
        mVideoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                Log.e("run","onPlay");
                video_play_btn.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                Log.e("run","onPause");
                video_play_btn.setVisibility(View.VISIBLE);
            }
        });


        // Width and height are ordered so the smaller one is playWidth; if metadata could not be
        // read both are 1, which takes the else branch below. The metadata, which for a remote
        // video waits on the network, is read on a worker thread, and this player is sized on the
        // main thread once it is known.
        final CustomVideoView videoView = mVideoView;
        final String fileUrl = dataList.get(i).fileUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Integer> playTimeList = getPlayTime(fileUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int playWidth;
                        int playHeight;
                        // Example: metadata 1280 by 720 gives playWidth 720 and playHeight 1280;
                        // on a screen 1080 pixels wide, 720 lies in (100, 1080], so the first
                        // branch is taken.
                        if(playTimeList.get(1)>playTimeList.get(0)){
                            playWidth = playTimeList.get(0);
                            playHeight = playTimeList.get(1);
                        }else{
                            playWidth = playTimeList.get(1);
                            playHeight = playTimeList.get(0);
                        }

                        if(playWidth>100&&playWidth<=widthPixels){
                            int realWidth = widthPixels*playWidth/playWidth;
                            int realHight = heightPixels*playHeight/playHeight;
                            RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(realWidth, realHight);
                            videoView.setLayoutParams(layoutParams);
                        }else{
                            // Each dimension is multiplied and divided by the same value, so the player fills the
                            // screen.
                            int realWidth = widthPixels*1080/1080;
                            int realHight = heightPixels*1920/1920;
                            RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(realWidth, realHight);
                            videoView.setLayoutParams(layoutParams);
                        }
                    }
                });
            }
        }).start();

        mVideoView.setMediaController(mediaController);
        // The player takes the same fileUrl for both local paths and remote URLs, parsed as a Uri.
        mVideoView.setVideoURI(Uri.parse(dataList.get(i).fileUrl));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // A player can finish preparing after the screen is destroyed, and this check
                // leaves the views alone in that case.
                if(isDestroy){
                    return;
                }

                video_loading.setVisibility(View.GONE);
                try {
                    // The controller is shown only if the page now current is still a video,
                    // because the user may have moved on while it was preparing; any exception is
                    // ignored.
                    if(dataList.get(currentPage).fType == 3){
                        mediaController.show();
                    }
                }catch(Exception e){

                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // The loading ring is hidden on error too; returning false leaves the error
                // unhandled by this listener.
                video_loading.setVisibility(View.GONE);
                return false;
            }
        });
        // For a video page the recorded view is the adapter's video container, which becomes the
        // next call's mVideoRl.
        mVideoRl.addView(mVideoView);
    }

    /**
     * Returns [width, height] of the video, starting from [1, 1]; a URL starting with "http" is
     * opened with the request headers, and any path that fails to open or parse keeps the default.
     * If the width parses but the height does not, only index 0 is updated. It can block on the
     * network, so it is called from a worker thread.
     */
    private  List<Integer> getPlayTime(String videoPath){
        List<Integer> videoSizeLis = new ArrayList<>();
        videoSizeLis.add(1);
        videoSizeLis.add(1);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            if (videoPath != null) {
                HashMap<String, String> headers = new HashMap<>();

                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");

                if (videoPath.startsWith("http")) {
                    mediaMetadataRetriever.setDataSource(videoPath, headers);
                } else {
                    mediaMetadataRetriever.setDataSource(videoPath);
                }
            }
            String videoTime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            Log.e("run",width+"====="+height);
            videoSizeLis.set(0,Integer.valueOf(width));
            videoSizeLis.set(1,Integer.valueOf(height));

        } catch (Exception ex) {
            Log.e("TAG", "MediaMetadataRetriever exception " + ex);
        }finally {
            // release() declares IOException on the newer SDKs
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return videoSizeLis;
    }


    @Override
    protected void onDestroy() {
        // Hiding the controller and stopping the player here keeps them from outliving the screen;
        // isDestroy is set before super.onDestroy so late prepare callbacks are skipped.
        if(mediaController!=null){
            mediaController.hide();
        }

        if(mVideoView!=null && mVideoView.isPlaying()){
            mVideoView.stopPlayback();
        }
        isDestroy = true;
        super.onDestroy();
        
    }


    /**
     * Runs a listener around an AsyncTask: onStart before the work, and onSuccess or onFail on the
     * main thread according to the Boolean result.
     */
    class PageTask extends AsyncTask<String, Integer, Boolean> {
        PageListener mListener;

        public PageTask(int index, PageListener listener) {
            super();
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null)
                mListener.onStart();
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            super.onPostExecute(ret);
            if (mListener != null)
                if (ret) {
                    mListener.onSuccess();
                } else
                    mListener.onFail();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            return null;
        }
    }

    public interface PageListener {
        void onSuccess();

        void onFail();

        void onStart();
    }



}
