/*
 * Queries the MediaStore for JPEG and PNG images on an IO task from RxUtils, groups their paths by
 * parent directory into ImageFloder entries, and collects every path in one flat list. If the
 * external photo directory from ImageUtils did not appear among those directories, it is scanned
 * directly and its folder is put ahead of the others. The flat list is re-sorted newest first by
 * file modification time, and an "all images" folder is inserted at index 0. The flat list goes to
 * the onDataListener inside the background task, and the folder list reaches the
 * LocalMediaLoadListener through onNext. mImageFloders and mAllImgs are not reset between calls,
 * so repeated loads on one instance add to the earlier results.
 */
package com.evtator.inforelease.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.evtator.inforelease.plan.create.pictureAdd.ImageFloder;
import com.evtator.inforelease.plan.create.pictureAdd.ImgFileOrder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地媒体数据库
 */
@SuppressWarnings("unchecked")
public class LocalMediaLoader2 {

    private Context mContext;
    private int type;
    private long videoMaxS;
    private long videoMinS;
    private List<ImageFloder> mImageFloders = new ArrayList<>();
    private ArrayList<String> mAllImgs = new ArrayList<>();
    /**
     * Nothing shown here changes this from 1. Any other value puts a "camera" placeholder at index
     * 0 of mAllImgs, and that placeholder is left out of the all-images count and cover.
     */
    private int mSelectPictureType = 1;
    private onDataListener mOnDataListener = null;

    public LocalMediaLoader2(Context context, int type, long videoMaxS, long videoMinS) {
        // Holding the application context means the background query does not keep an Activity
        // reachable.
        this.mContext = context.getApplicationContext();
        this.type = type;
        this.videoMaxS = videoMaxS;
        this.videoMinS = videoMinS;
    }


    public void loadAllMedia(final LocalMediaLoadListener imageLoadListener, onDataListener dataListener) {
        mOnDataListener = dataListener;

        final Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // During the cursor loop, dirpaths lists directories in the same order as the folders
        // appended to mImageFloders, so a directory's index here is its folder's index there.
        final ArrayList<String> dirpaths = new ArrayList<>();

        RxUtils.io(new RxUtils.RxSimpleTask<List<ImageFloder>>() {

            @NonNull
            @Override
            public List<ImageFloder> doSth(Object... params) {
                // Only rows whose mime type is exactly image/jpeg or image/png are returned, most
                // recently modified first, so GIF or WebP images never appear.
                Cursor mCursor = mContext.getContentResolver().query(mImageUri, null,
                        "mime_type=? or mime_type=?",
                        new String[]{"image/jpeg", "image/png"},
                        "date_modified DESC");

                String picDir = ImageUtils.getExternalPhotoDirectory();

                if (mCursor != null) {
                    try {
                        if (mCursor.getCount() > 0) {
                            mCursor.moveToFirst();
                            // This stays true unless the loop creates a folder whose directory
                            // equals picDir, and it decides whether that directory is scanned by
                            // hand afterwards.
                            boolean addFirst = true;
                            do {
                                String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                // A DATA value that is a content URI is resolved to a file path
                                // before the directory is taken from it.
                                if (path.startsWith("content://")) {
                                    path = ReaderUtils.getRealPathFromUri(mContext, Uri.parse(path));
                                }
                                // A path without "/" is grouped under the empty directory "".
                                String dir = "";
                                if (path.contains("/")) {
                                    dir = path.substring(0, path.lastIndexOf("/"));
                                }

                                boolean b = false;
                                ImageFloder floder = null;
                                int pos = -1, thisPos = -1;

                                // This is a linear search: pos counts every entry, and thisPos
                                // keeps the index of the first match.
                                for (String d : dirpaths) {
                                    pos++;
                                    if (d.equals(dir)) {
                                        b = true;
                                        thisPos = pos;
                                        break;
                                    }
                                }

                                if (b) {
                                    floder = mImageFloders.get(thisPos);
                                } else {
                                    floder = new ImageFloder();
                                    floder.setDir(dir);
                                    floder.setFirstImagePath(path);
                                    // The first image seen in a new directory becomes its cover;
                                    // because of the query order, that is its newest image.
                                    mImageFloders.add(floder);
                                    dirpaths.add(dir);

                                    if (picDir.equals(dir)) {
                                        addFirst = false;
                                    }
                                }// end else

                                // Every cursor row is added to the flat list, and its folder's
                                // count goes up by one.
                                mAllImgs.add(path);
                                floder.setCount(floder.getCount() + 1);
                            } while (mCursor.moveToNext());

                            // 媒体库中没有图片目录时，直接扫描该目录并放在最前
                            if(addFirst) {
                                // The directory is listed from the file system because the media
                                // store has no rows for it.
                                ArrayList<String> listPid = getImageList(picDir);

                                dirpaths.add(picDir);
                                ImageFloder pidFloder = new ImageFloder();
                                pidFloder.setDir(picDir);

                                // An empty or unreadable directory still gets a folder, with no
                                // cover and with the count ImageFloder starts with.
                                if(listPid != null && listPid.size() > 0){
                                    pidFloder.setFirstImagePath(listPid.get(0));
                                    pidFloder.setCount(listPid.size());

                                    for(int i=0;i<listPid.size();++i){
                                        // Paths already taken from the cursor are skipped, so no
                                        // image is listed twice.
                                        if(!mAllImgs.contains(listPid.get(i))){
                                            mAllImgs.add(listPid.get(i));
                                        }
                                    }

                                } //end if

                                // This folder goes in at index 0 and moves to index 1 when the
                                // all-images folder is inserted below.
                                mImageFloders.add(0,pidFloder);
                            }//end if add first

                            // The cursor rows were already newest first, but scanned files were
                            // added at the end, so the merged list is sorted again. A file that no
                            // longer exists reports lastModified 0 and sorts last.
                            Collections.sort(mAllImgs, new ImgFilePathOrder());

                            mCursor.close();
                            mCursor = null;

                            // The placeholder is inserted after sorting so that it stays first.
                            if (mSelectPictureType != 1) mAllImgs.add(0, "camera");

                            ImageFloder allImageFolder = new ImageFloder();
                            allImageFolder.setAllImageFolder(true);
                            allImageFolder.setName("所有图片");
                            // With 10 real paths plus "camera", size is 11 and the count is set to
                            // 10.
                            if (mSelectPictureType == 1)
                                allImageFolder.setCount(mAllImgs.size());
                            else
                                allImageFolder.setCount(mAllImgs.size() - 1);

                            if (mSelectPictureType == 1) {
                                if (mAllImgs.size() > 0)
                                    allImageFolder.setFirstImagePath(mAllImgs.get(0));
                            } else {
                                // Index 1 skips the placeholder, so the cover is the newest real
                                // image.
                                if (mAllImgs.size() > 1)
                                    allImageFolder.setFirstImagePath(mAllImgs.get(1));
                            }

                            mImageFloders.add(0, allImageFolder);

                            // This runs on the background task before onNext delivers the folders.
                            if (mOnDataListener != null) {
                                mOnDataListener.onData(mAllImgs);
                            }

                            return mImageFloders;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A null cursor, an empty result or any exception during the walk all give an
                // empty folder list, although the fields may already hold part of the data.
                return getDefault();
            }

            @Override
            public List<ImageFloder> getDefault() {
                return new ArrayList<>();
            }

            @Override
            public void onNext(List<ImageFloder> list) {
                super.onNext(list);
                if (imageLoadListener != null)
                    imageLoadListener.loadComplete(list);
            }
        });
    }


    /**
     * 列出目录中的图片文件路径，按 ImgFileOrder 排序
     *
     * @param mediaFileDir 图片目录
     * @return 目录中图片的绝对路径
     */
    private ArrayList<String> getImageList(String mediaFileDir) {
        // File.list returns null for a missing or unreadable directory, and that case yields an
        // empty list rather than null.
        ArrayList<String> imgPaths = new ArrayList<>();
        List<File> imgList = new ArrayList<>();

        File mediaFlie = new File(mediaFileDir);
        String[] mediaList = mediaFlie.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                if (ImageUtils.checkIsImageFile(name)) {
                    return true;
                }
                return false;
            }
        });

        if (mediaList == null) {
            return imgPaths;
        }

        for (int i = 0; i < mediaList.length; i++) {
            File mediaFile = new File(mediaFileDir, mediaList[i]);
            imgList.add(mediaFile);
        }

        Collections.sort(imgList, new ImgFileOrder());

        for (int i = 0; i < imgList.size(); i++) {
            imgPaths.add(imgList.get(i)
                    .getAbsolutePath());
        }

        return imgPaths;
    }

    public interface LocalMediaLoadListener {
        void loadComplete(List<ImageFloder> folders);
    }

    public interface onDataListener {
        void onData(ArrayList<String> list);
    }


    /**
     * Orders paths by their files' modification times, newest first. For example, times 2000 and
     * 1000 return -1, so the 2000 file comes first, and equal times return 0.
     */
    public class ImgFilePathOrder implements Comparator<String> {
        @Override
        public int compare(String img1, String img2) {
            // 降序排序
            File img1File = new File(img1);
            File img2File = new File(img2);

            if (img1File.lastModified() > img2File.lastModified()) {
                return -1;
            } else {
                if (img1File.lastModified() == img2File.lastModified()) {
                    return 0;
                } else {
                    return 1;
                }
            }

        }
    }


}
