/*
 * Keeps an ordered list of picture items for a picture-editing screen, with an "add" tile kept as
 * its last entry, and adds gallery picks to it. The pick result comes back through
 * onActivityResult, is resolved to a file path by the KitKat, pre-KitKat or media-cursor helpers,
 * and is inserted just before the add tile, after which the adapter is refreshed.
 * getLocalAndOnlinePicList splits the list into local files and already-uploaded ids with params,
 * which getPicIds and getFileParams turn into comma-joined strings. startPreviewActivity sends the
 * image entries to the preview screen.
 */
package com.evtator.inforelease.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EvtatorImagesActivity extends CustomTitleActivity {
	public static final int ADD_PIC_REQUEST_CODE = 71;
	public static final int PREVIEW_PIC_REQUEST_CODE = 72;

	/**
	 * Shared with the adapter; entries with fileId 0 are local picks, -1 is the add tile, and any
	 * other value is an uploaded file id.
	 */
	public List<ImageResBean> mPicLists = new ArrayList<ImageResBean>();
	protected Handler mHandler = new Handler();

	/**
	 * These four lists are rebuilt only by getLocalAndOnlinePicList; mResidList and
	 * mFileParamsList stay index-aligned.
	 */
	protected List<ImageResBean> mLocalFileList = new ArrayList<ImageResBean>();
	protected List<String> mLocalPisList = new ArrayList<String>();
	protected List<Integer> mResidList = new ArrayList<Integer>();
	protected List<String> mFileParamsList = new ArrayList<String>();

	public EditPicAdapter mAdapter = null;

	/**
	 * Builds the preview list from image-type entries, skipping the "add_pic" marker. The start
	 * position is the clicked URL's index in that filtered list, so duplicate URLs resolve to the
	 * first match, and a clicked entry that is not in the list gives -1.
	 */
	public void startPreviewActivity(int click_pos){
		ArrayList<String> imageUrls = new ArrayList<String>();
		String clickUrl = mPicLists.get(click_pos).content;
		for (int i = 0; i < mPicLists.size(); i++){
			if (mPicLists.get(i).type.equals("image")){
				String clickItemUrl = mPicLists.get(i).content;
				if (null != clickItemUrl && clickItemUrl.equals("add_pic")){
					continue;
				}
				imageUrls.add(mPicLists.get(i).content);
			}
		}
		Intent intent = new Intent(this, EvtatorPicPreviewActivity.class);//点击查看“图片”时
		Bundle bundle = new Bundle();
		bundle.putInt("position", imageUrls.indexOf(clickUrl));
		bundle.putStringArrayList("images", imageUrls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 获取图片id序列
	 */
	public String getPicIds(List<Integer> fileIdList){
		// Ids are joined with a trailing comma that is then cut off, so [3, 7] gives "3,7" and an
		// empty list gives "".
		String ids = "";
		for (int i=0;i<fileIdList.size();i++){
			ids += String.valueOf(fileIdList.get(i)) + ",";
		}
		if (!ids.isEmpty())
			return ids.substring(0, ids.length()-1);
		else
			return ids;
	}

	/**
	 * 获取图片名称序列
	 */
	public String getFileParams(List<String> fileParamsList){
		String fileParams = "";
		for (int i=0;i<fileParamsList.size();i++){
			// The name comes from mPicLists at the same index as the param, and commas are
			// stripped so they cannot split the joined string; param "p1" with name "a,b.jpg"
			// gives "p1_ab.jpg".
			String name = mPicLists.get(i).name;
			name = name.replace(",", "");
			fileParams += fileParamsList.get(i) + "_" + name + ",";
		}
		if (!fileParams.isEmpty())
			return fileParams.substring(0, fileParams.length()-1);
		else
			return fileParams;
	}

	public void getLocalAndOnlinePicList(){
		// Clearing first makes repeated calls rebuild the lists rather than append duplicates.
		mLocalPisList.clear();
		mLocalFileList.clear();
		mResidList.clear();
		mFileParamsList.clear();
		for (int i=0;i < mPicLists.size(); i++){
			if (mPicLists.get(i).fileId == 0){
				mLocalPisList.add(mPicLists.get(i).content);
				mLocalFileList.add(mPicLists.get(i));
			}
			else if (mPicLists.get(i).fileId == -1){
				//addpic
			}
			else {
				mResidList.add(mPicLists.get(i).fileId);
				mFileParamsList.add(mPicLists.get(i).param);
			}
		}
	}

	/**
	 * Appending at index size puts the add tile last; result handling inserts new picks at size-1,
	 * which relies on this tile being the final entry.
	 */
	public void addAddPic(){
		int id = mPicLists.size();
		mPicLists.add(id, ImageResBean.createAddBean());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == RESULT_OK){
			String[] proj = { MediaStore.Images.Media.DATA };
			String path = null;
			// Only request code 9 is handled here; any other request just falls through to the
			// superclass call.
			if (requestCode == 9){
				// On these two device brands a single pick arrives as getData and a multi-pick as
				// ClipData, both resolved through the _data column.
				if (Build.BRAND.equals("Xiaomi") || Build.BRAND.equals("Redmi")) { // 小米手机
					if(data.getData() != null){
						Uri imgUri = data.getData();
						Cursor actualimagecursor = getContentResolver().query(imgUri,proj,null,null,null);
						if (actualimagecursor != null) {
							int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							actualimagecursor.moveToFirst();
							path = actualimagecursor.getString(actual_image_column_index);
						}else{
							path = imgUri.getPath();
						}
						if (path != null){
							LogHelper.d(path);
							ImageResBean bean = new ImageResBean();
							bean.fileId = 0;
							bean.content = path;
							bean.setParam(path, true);
							mPicLists.add(mPicLists.size()-1, bean);
							if (mAdapter != null){
								mAdapter.notifyDataSetChanged();
							}
						}
						else {
							ToastUtils.showShortToast("文件异常，请重新选择");
							return;
						}
					}else{
						// Multi-select result: each URI is looked up for its _data path.
						ClipData mClipData = data.getClipData(); //得到的 mClipData 是一个uri的数组
						if (null != mClipData)  //做一下判空处理
						{
							List<Uri> uris = new ArrayList<Uri>();
							for (int i = 0; i < mClipData.getItemCount(); i++)
							{
								Uri uri = mClipData.getItemAt(i).getUri();

								Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
								int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								String imgpath = cursor.getString(index);
								Log.e("run",String.valueOf(imgpath));

								ImageResBean bean = new ImageResBean();
								bean.fileId = 0;
								bean.content = imgpath;
								bean.setParam(imgpath, true);
								// With the add tile counted, inserts stop once the list reaches 10
								// entries; at size 9 the pick goes to index 8 and later items in
								// the same batch are dropped.
								if (mPicLists.size()<10){
								mPicLists.add(mPicLists.size()-1, bean);
								}
							}
							if (mAdapter != null){
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}else {
					// Other brands resolve one picked URI; any exception is logged and the pick is
					// ignored.
					try {
						String imagepath = null;
						if (Build.VERSION.SDK_INT >= 19){
							imagepath = handleImageOnKitKat(data);
						}else {
							imagepath = handleImageBeforeKitKat(data);
						}
						Log.e("run","path="+imagepath);
						ImageResBean bean = new ImageResBean();
						bean.fileId = 0;
						bean.content = imagepath;
						bean.setParam(imagepath, true);
						mPicLists.add(mPicLists.size()-1, bean);
						if (mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		// Runs after the local handling, whatever the request code or result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public String handleImageOnKitKat(Intent data){
		String imagepath = null;
		Uri uri = data.getData();
		LogHelper.e("uri  "+ uri.toString());
		if (DocumentsContract.isDocumentUri(EvtatorImagesActivity.this,uri)){
			String docId = DocumentsContract.getDocumentId(uri);
			LogHelper.e("getAuthority  "+ uri.getAuthority());
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())){
				String id = docId.split(":")[0];
				String type = id;
				imagepath = Environment.getExternalStorageDirectory()+"/"+docId.split(":")[1];
			}else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.contains(":"))
			{
				String id = docId.split(":")[0];
				String type = id;
				imagepath = docId.split(":")[1];
			}
			else if ("com.android.providers.media.documents".equals(uri.getAuthority()))
			{
				String selection = MediaStore.Images.Media._ID+"="+docId.split(":")[1];
				String where = docId.split(":")[0];
				Uri contentUri = null;
				if (where.equalsIgnoreCase("image")){
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}else if (where.equalsIgnoreCase("audio")){
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}else if (where.equalsIgnoreCase("video")){
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}else if (where.equalsIgnoreCase("document")){
					contentUri = MediaStore.Files.getContentUri("external");
				}
				imagepath = getPath(contentUri, selection);
			}else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
			{
				// The numeric document id is appended to the public downloads URI; a non-numeric
				// id makes Long.valueOf throw.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),Long.valueOf(docId));
				imagepath = getPath(contentUri,null);
			}
			else if ("content".equals(uri.getAuthority()))
			{
				imagepath = getPath(uri,null);
			}
			else
			{
				imagepath = getPath(uri, null);
			}
		}else {
			// Non-document URIs whose path contains "external" are looked up through the media
			// cursor; other URIs use their raw path.
			if (uri.getPath().contains("external")){
				imagepath = isExternal(uri);
			}else {
				imagepath = uri.getPath();
			}
		}
		return imagepath;
	}

	private String isExternal(Uri uri){
		String []proj={ MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		File tempFile = new File(img_path);

		return tempFile.getAbsolutePath();
	}

	private String handleImageBeforeKitKat(Intent intent){
		Uri uri = intent.getData();
		return getPath(uri, null);
	}

	@SuppressLint("Range")
	private String getPath(Uri externalContentUri, String selection){
		String path = null;
		Cursor cursor = getContentResolver().query(externalContentUri, null, selection, null,null);
		if (cursor!= null){
			if (cursor.moveToFirst()){
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
