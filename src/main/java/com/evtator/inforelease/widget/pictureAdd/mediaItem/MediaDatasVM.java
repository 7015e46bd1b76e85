/*
 * Reads videos and photos from the Android MediaStore, and saves camera bitmaps into the public
 * Pictures folder. Each query method starts its own thread and walks a cursor row by row. Each row
 * is wrapped in a MediaItem and also filed under its parent directory in a local map. Each map
 * entry then becomes a MediaFloder, and both lists are handed to a MediaDatasObtainListener. No
 * state is kept between calls, since every list and map is local to one run. onObtain is called on
 * the worker thread, so a listener that updates views has to switch to the main thread itself.
 */
package com.evtator.inforelease.widget.pictureAdd.mediaItem;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaDatasVM {

    /**
     * 获取照片保存的目录
     */
    public static String getSavedMediaDirPath() {
        // The trailing slash lets callers append a file name directly, and mkdirs creates the
        // Pictures directory and any missing parents on first use.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/";
        File file = new File(path);
        if(!file.exists())
            file.mkdirs();
        return path;
    }

    /**
     * 获取视频保存的目录
     */
    public static String getSavedVideoDirPath() {
        // Same pattern as getSavedMediaDirPath, but for the public Movies directory, also returned
        // with a trailing slash.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)+"/";
        File file = new File(path);
        if(!file.exists())
            file.mkdirs();
        return path;
    }

    /**
     * 保存相机拍摄的图片
     */
    public static String saveCameraImage(Context context,Bitmap bitmap) throws IOException {
        // The name is built from the current time in milliseconds, so captures taken at different
        // instants get different names.
        String fileName="media_"+System.currentTimeMillis()+".jpg";
        String filePath = getSavedMediaDirPath()+fileName;
        File file=new File(filePath);
        try {
            FileOutputStream fout = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, and flush and close run only when compress
            // reports success.
            if(bitmap.compress(Bitmap.CompressFormat.JPEG,100,fout)){
                fout.flush();
                fout.close();
            }
            Log.d("Save Bitmap", "The picture is save to your phone!");
        } catch (IOException e) {
            // Write errors are printed and swallowed, so the method still goes on to register the
            // file and return its path.
            e.printStackTrace();
        }
        // Registers the written file with the MediaStore image table so gallery apps can list it,
        // which is why it runs after the stream is written.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),fileName,null);
        return filePath;
    }

    /**
     * 获取设备所有视频信息
     * @param context
     * @param durationLimite 时长上限（秒），超过的视频被跳过
     * @param listener
     */
    public static void getAllVideoInfos(final Context context,final int durationLimite,final MediaDatasObtainListener listener){
        // Cursor reads and thumbnail lookups can block, so all querying runs on a new thread
        // started for each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaItem> mediaItems=new ArrayList<>();
                ArrayList<MediaFloder> mediaFloders=new ArrayList<>();
                //Map<视频的目录, ArrayList<MediaItem>>
                HashMap<String, ArrayList<MediaItem>> floderMap = new HashMap<String, ArrayList<MediaItem>>();
                //ContentResolver使用ContentProvider把数据进行封装以供外部访问
                ContentResolver resolver = context.getContentResolver();
                // With a null projection, selection and sort order, the query returns every column
                // of every external video row in the provider's default order.
                Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, null);
                if (null != cursor) {
                    while (cursor.moveToNext()) { // 遍历视频信息
                        // 视频ID:MediaStore.Video.Media._ID
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Video.Media._ID));
                        // 视频路径：MediaStore.Video.Media.DATA
                        String path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Video.Media.DATA));
                        // 视频时长：MediaStore.Video.Media.DURATION
                        int durationSeconds = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Video.Media.DURATION))/1000;
                        // DURATION is in milliseconds and integer division truncates, so 90999 ms
                        // becomes 90 s and passes a limit of 90, while 91000 ms becomes 91 and is
                        // skipped.
                        if(durationSeconds > durationLimite) {
                            continue;
                        }
                        //视频大小：MediaStore.Video.Media.SIZE
                        long videoSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE))/1024;//kb byte/1024
                        // Dividing SIZE by 1024 gives kilobytes, so 2,500,000 bytes becomes 2441.
                        // A negative value falls back to File.length(), which is 0 when the file
                        // does not exist.
                        if(videoSize<0) {//如果没测出，从文件读取大小
                            Log.e("dml","this video size < 0 " +path);
                            File f=new File(path);
                            videoSize =f.length()/1024;
                        }
                        // 视频显示名称：MediaStore.Video.Media.DISPLAY_NAME
                        String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        //最后修改时间：MediaStore.Video.Media.DATE_MODIFIED
                        long modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                        //生成视频缩略图
                        Bitmap bitmap2 = MediaStore.Video.Thumbnails.getThumbnail(
                                context.getContentResolver(), id,
                                MediaStore.Video.Thumbnails.MICRO_KIND, null);

                        String[] thumbColumns = new String[] { MediaStore.Video.Thumbnails.VIDEO_ID,
                                                               MediaStore.Video.Thumbnails.DATA };
                        // Stays empty when the thumbnails table has no row for this video id.
                        String thumbImagePath = "";
                        Cursor cursor2 = context.getContentResolver().query(
                                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,thumbColumns,
                                MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                        // When several thumbnail rows match the id, the path from the last one
                        // wins.
                        while (cursor2.moveToNext()) {
                            thumbImagePath = cursor2
                                    .getString(cursor2
                                            .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                        }
                        cursor2.close();
                        //媒资信息按目录分组
                        File floderFile=new File(path).getParentFile();
                        // Items are grouped by the absolute path of their parent directory, so two
                        // folders with the same last segment but different locations stay
                        // separate.
                        String floderName=floderFile.getAbsolutePath();
                        MediaItem mediaItem=new MediaItem(path, MediaItem.TYPE_VIDEO);
                        // Duration is stored in seconds and size in kilobytes, the units computed
                        // above.
                        MediaVideoItem videoItem=new MediaVideoItem(id,path,thumbImagePath,durationSeconds,videoSize);
                        mediaItem.videoItem=videoItem;
                        mediaItems.add(mediaItem);
                        // The first item seen for a directory creates its list, and later ones
                        // append, keeping cursor order within each folder.
                        if(floderMap.containsKey(floderName)){
                            ArrayList<MediaItem> items=floderMap.get(floderName);
                            items.add(mediaItem);
                        }else{
                            ArrayList<MediaItem> items=new ArrayList<>();
                            items.add(mediaItem);
                            floderMap.put(floderName,items);
                        }
                    }
                    cursor.close();
                }

                // HashMap iteration has no defined order, so the order of the folder list is not
                // tied to cursor order.
                for (Map.Entry<String, ArrayList<MediaItem>> entry : floderMap.entrySet()) {
                    ArrayList<MediaItem> mediaList = entry.getValue();
                    MediaFloder floder=new MediaFloder(entry.getKey(),mediaList);
                    mediaFloders.add(floder);
                }

                // Also reached when the cursor is null, in which case both lists are empty.
                listener.onObtain(mediaItems,mediaFloders);
            }
        }).start();
    }

    /**
     * 获取设备所有照片信息（按修改时间倒序分页）
     * @param context
     * @param listener
     * @param listSize 已加载的条数，从其后开始取
     * @param pageSize 本次最多取的条数
     */
    public static void getAllPhotoInfo(final Context context,final MediaDatasObtainListener listener, final int listSize, final int pageSize) {
        // Same thread-per-call pattern as getAllVideoInfos, with every collection local to this
        // run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaItem> mediaItems=new ArrayList<>();
                ArrayList<MediaFloder> mediaFloders=new ArrayList<>();
                //Map<图片的目录, ArrayList<MediaItem>>
                HashMap<String, ArrayList<MediaItem>> floderMap = new HashMap<String, ArrayList<MediaItem>>();
                //ContentResolver使用ContentProvider把数据进行封装以供外部访问
                ContentResolver resolver = context.getContentResolver();

                Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Sorting newest-modified first means the first page holds the most recent images.
                String relativeSortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME};

                //筛选条件：只包括jpg和png
                String imgSelection = MediaStore.Images.Media.MIME_TYPE + "=? or "+MediaStore.Images.Media.MIME_TYPE+"=?";
                // Only rows whose MIME type matches one of the two bound placeholders are
                // returned, so other image types never count toward page positions.
                String[] selectionArgs = new String[] {"image/jpeg","image/png"};

                Cursor cursor = resolver.query(externalContentUri, projection, imgSelection, selectionArgs, relativeSortOrder);

                if (null != cursor) {
                    // Counts the 1-based position of the current row in the filtered, sorted
                    // result.
                    int sizeTag = 0;
                    while (cursor.moveToNext()) { // 遍历媒体信息
                        sizeTag++;
                        Log.e("run","sizeTag="+sizeTag+", listSize="+listSize+", pageSize="+pageSize);
                        // Paging is by row position. With listSize 20 and pageSize 10, rows 21
                        // through 30 are kept and row 31 triggers the break, so rows 1 to 20 are
                        // stepped over again on every call.
                        if(sizeTag > listSize && sizeTag <= listSize+ pageSize) {//只取当前页范围内的数据
                            // 图片路径：MediaStore.Images.Media.DATA
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            //图片大小：MediaStore.Images.Media.SIZE
                            int fileSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024;//kb byte/1024
                            // 图片显示名称：MediaStore.Images.Media.DISPLAY_NAME
                            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            // Image items hold only a path and a type, with no MediaVideoItem
                            // attached.
                            MediaItem mediaItem = new MediaItem(path, MediaItem.TYPE_IMAGE);
                            mediaItems.add(mediaItem);
                            //媒资信息按目录分组
                            File floderFile = new File(path).getParentFile();
                            String floderName = floderFile.getAbsolutePath();
                            if (floderMap.containsKey(floderName)) {
                                ArrayList<MediaItem> items = floderMap.get(floderName);
                                items.add(mediaItem);
                            } else {
                                ArrayList<MediaItem> items = new ArrayList<>();
                                items.add(mediaItem);
                                floderMap.put(floderName, items);
                            }
                        }else if(sizeTag > listSize + pageSize) {
                            //超出当前页，结束遍历
                            break;
                        }

                    }
                    cursor.close();
                }

                // Folders are built the same way as for videos, covering only the items of this
                // page.
                for (Map.Entry<String, ArrayList<MediaItem>> entry : floderMap.entrySet()) {
                    ArrayList<MediaItem> mediaList = entry.getValue();
                    MediaFloder floder = new MediaFloder(entry.getKey(), mediaList);
                    mediaFloders.add(floder);
                }

                // The listener gets at most pageSize items, and an empty list means listSize was
                // at or past the last matching row.
                listener.onObtain(mediaItems,mediaFloders);
            }
        }).start();
    }
}
