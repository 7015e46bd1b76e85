/*
 * Keeps one shared whitelist of card-holder records: the list downloaded from the platform, the
 * list parsed from a local file, and lists of local additions, deletions and edits that can be
 * undone or compared for changed photos. getPlatformData fetches a version response, then
 * downloads and parses one XML file per listed URL into the platform list; a shared counter fires
 * didGetAllCustomDatas once every file has finished. downloadAllImages counts down the same way
 * per record before firing didGetAllImages. init must run first, because the activity reference
 * starts null and the network and file methods read the activity through it.
 */
package com.evtator.gatecontrollerlib.whitelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.BaseActivity;
import com.evtator.gatecontrollerlib.R;
import com.evtator.gatecontrollerlib.data.CardHolderRecord;
import com.evtator.gatecontrollerlib.data.ParseUtils;
import com.evtator.gatecontrollerlib.data.VerdoData;
import com.evtator.gatecontrollerlib.main.Urls;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.ble.DataUtil;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.velloyExpand.CookieImageRequest;
import com.evtator.inforelease.plan.create.velloyExpand.CookieStringRequest;
import com.evtator.inforelease.util.FileRequest;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WhiteListVH {
	public final static String WHITELIST_DIR = "whitelist";
	/**
	 * Created eagerly; the private constructor leaves this as the only instance.
	 */
	public static WhiteListVH instance = new WhiteListVH();
	/**
	 * Held weakly so the singleton does not keep a finished activity alive; most methods return
	 * early once it has been cleared.
	 */
	private  WeakReference<BaseActivity> mActivity = null;
	
	
	private List<CardHolderRecord> mPlatformDatas = new ArrayList<CardHolderRecord>();//平台上新下载的数据
	public String mNumberStr = null;//学校编号
	public String mDateStr = null;//更新日期
	//本地文件的数据
	public List<CardHolderRecord> mOfflineDatas = new ArrayList<CardHolderRecord>();
	/**
	 * Saved old versions from modifyOfflineData, read by restoreOfflineDatas and
	 * getOfflineChangedPicsDatas.
	 */
	public List<CardHolderRecord> mChangedOfflineOldDatas = new ArrayList<CardHolderRecord>();//被修改的旧数据
	//本地新增的数据
	public List<CardHolderRecord> mAddOfflineDatas = new ArrayList<CardHolderRecord>();
	//本地删除的数据
	public List<CardHolderRecord> mDelOffileDatas = new ArrayList<CardHolderRecord>();
	
	
	/**
	 * Lets a finished download be dropped if the same ImageView has since been bound to another
	 * record's path.
	 */
	private HashMap<Integer, String> mDownloadHashMap = new HashMap<Integer,String>();//图片下载映射表,key:ImageView的hashcode,value:下载路径

	private WhiteListVHCallback mCallback = null;
	
	/**
	 * Decremented once per platform record by checkGetImagesComplete, whether the image was
	 * skipped, downloaded or failed.
	 */
	private int mGetAllPics = 0;//正在获取的 所有图片数目
	/**
	 * Set in getPlatformData to the number of XML URLs and counted down per finished file.
	 */
	private int mGetAllXmlCount = 0;//正在获取的xml的 数目
    private String mPlatformTime = "";
	
	private WhiteListVH(){
		
	}
	
	/**
	 * Offline lists, change lists and counters are left untouched.
	 */
	public void clearData() {
	    mPlatformTime = "";
	    mPlatformDatas.clear();
	}
	
	public void resetNumberAndUpdateStr() {
		mNumberStr = null;
		mDateStr = null;
	}

	public List<CardHolderRecord> getOfflineDatas(){
		return mOfflineDatas;
	}
	
	/**
	 * Removal depends on how CardHolderRecord defines equality.
	 */
	public void delOfflineData(CardHolderRecord record){
		mDelOffileDatas.add(record);
		mOfflineDatas.remove(record);
	}
	
	public void addOfflineData(CardHolderRecord  record){
		mAddOfflineDatas.add(record);
		mOfflineDatas.add(record);
	}
	
	/**
	 * The new record is appended at the end, so its position changes; restoreOfflineDatas later
	 * swaps by s_id rather than by position.
	 */
	public void modifyOfflineData(CardHolderRecord oldDdata,CardHolderRecord newData){
		mChangedOfflineOldDatas.add(oldDdata);
		mOfflineDatas.remove(oldDdata);
		mOfflineDatas.add(newData);
	}
	
	public static CardHolderRecord deepCopy(CardHolderRecord src){
		return (CardHolderRecord)DataUtil.copy(src);
	}
	
	public List<CardHolderRecord> getPlatformDatas(){
		return mPlatformDatas;
	}
	
	/**
	 * Undoes the local edits in a fixed order: put back deletions, remove additions, then swap
	 * edited records back to their saved old versions by s_id, newest edit first. Afterwards all
	 * three change lists are cleared.
	 */
	public void restoreOfflineDatas(){
		for(CardHolderRecord del : mDelOffileDatas){
			mOfflineDatas.add(del);
		}
		for( CardHolderRecord add : mAddOfflineDatas ){
			mOfflineDatas.remove(add);
		}
		// Walks backwards so repeated edits unwind to the oldest version: edits A to B and then B
		// to C save A then B; B replaces C first, then A replaces B.
		for(int i = mChangedOfflineOldDatas.size() - 1; i >= 0; i--){
			CardHolderRecord changed = mChangedOfflineOldDatas.get(i);
			int index = findOfflineRecord(changed);
			if( index >= 0 ){
				// Inserting at index and then removing index + 1 replaces the current record in
				// place.
				mOfflineDatas.add(index, changed);
				mOfflineDatas.remove(index + 1);
			}
		}
		resetOfflineChangeDatas();
	}
	
	/**
	 * Returns the position of the first record with the same s_id, or -1; TextUtils.equals treats
	 * two null ids as equal.
	 */
	private int findOfflineRecord(CardHolderRecord oldRecord){
		int index = 0;
		for(CardHolderRecord record : mOfflineDatas){
			if( TextUtils.equals(record.s_id, oldRecord.s_id) ){
				return index;
			}
			index++;
		}
		return -1;
	}
	
	public int getPlatformCount(){
		return mPlatformDatas.size();
	}
	
 

	public void init(BaseActivity activity){
		mActivity = new WeakReference<BaseActivity>(activity);
		//Activity第一次进入将其清空，下次开始查找时就不会用到旧值
		mDownloadHashMap.clear();
	}
	
	/**
	 * mkdir creates only the last directory level.
	 */
	private File getSaveFileDir(){
		File out = new  File(mActivity.get().getExternalFilesDir(null),WHITELIST_DIR);
		if( !out .exists() ) {
			out.mkdir();
		}
		return out;
	}
	
	/**
	 * Returns true when a local photo is shown or a download has started, and false when no photo
	 * can be shown or needDownload is false.
	 */
	public boolean loadStaffImage(CardHolderRecord record,ImageView imageView,boolean needDownload){
		if(mActivity.get() == null){
			return false;
		}
		if(imageView == null || record == null){
			return false;
		}
		final String imagesavepath = getImageSavePath(mActivity.get(),record);
		final WeakReference<ImageView> imagePref = new WeakReference<ImageView>(imageView);
		LogHelper.d("imagesavepath:"+imagesavepath);
		if( imagesavepath != null ){
			File file = new File(imagesavepath);
			if( file.exists() ) {
				LogHelper.d("exists file:"+imagesavepath);
				// Clearing the mapping stops an earlier download for this view from overwriting
				// the local photo.
				mDownloadHashMap.remove(imageView.hashCode());
				Picasso.with(mActivity.get()).load("file://"+imagesavepath)
				.placeholder(R.drawable.default_student)
				.memoryPolicy(MemoryPolicy.NO_CACHE)//因为有可能会从后台下载数据，所以就不要用到缓存机制
				.fit()
				.into(imageView);
				return true;
			}
		}else{
			imageView.setImageResource(R.drawable.default_student);
			return false;
		}
		// Reached only when the save path exists but the file does not, so the placeholder shows
		// while the photo is fetched.
		imageView.setImageResource(R.drawable.default_student);
		if( record.s_id != null && !record.s_id.isEmpty() ){
			if( !needDownload ){
				return false;
			}
			String urlStr = Urls.getStaffImageUrl(record.s_id);
			LogHelper.d("imageurl:"+urlStr);
			// Records the latest path requested for this view; a newer call for the same view
			// overwrites it.
			mDownloadHashMap.put(imageView.hashCode(), imagesavepath);
			CookieImageRequest imageRequest = new CookieImageRequest(urlStr, new Response.Listener<Bitmap>() { 
				
			    @Override 
			    public void onResponse(Bitmap response) { 
			    	if( response != null  ){
			    		// Saved even if the view is gone, so the next call finds the file locally.
			    		ImageUtils.saveBitmapToLocalFile(response, imagesavepath);
			    	}
			    	if( imagePref.get() == null ){
			    		return;
			    	}
			    	ImageView imageView = imagePref.get();
			    	// The bitmap is applied only if the view's latest requested path is still this
			    	// one.
			    	String downloadPath = mDownloadHashMap.get(imageView.hashCode());
			    	if( response != null && downloadPath != null &&
			    			imagesavepath != null  && downloadPath.equals(imagesavepath) ){
			    		imageView.setImageBitmap(response); 
			    	}
			    } 
			}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() { 
				
			    @Override 
			    public void onErrorResponse(VolleyError error) { 
			        
			    } 
			});
			imageRequest.setCookie(HttpClientDownloader.getInstance().getCookie());
			InfoReleaseApplication.requestQueue.add(imageRequest);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Sends the publish request and ignores both success and error.
	 */
	public static void pubishStaffInfo(String terminalId){
		String publishUrl = Urls.getStaffinfoPublish(terminalId);
		Net.instance().getJson(publishUrl,new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				
			}
			
			@Override
			public void onError(String error) {
				
			}
		});
	}
	
	public static File getSaveFileDir(Context context){
		File out = new  File(context.getExternalFilesDir(null),WHITELIST_DIR);
		if( !out .exists() ) {
			out.mkdir();
		}
		return out;
	}
	
	/**
	 * Builds external files dir / whitelist / photo / image name, creating missing directories;
	 * null when the record or its image name is null.
	 */
	public static String getImageSavePath(Context context,CardHolderRecord staff){
		if( staff == null ){
			return null;
		}
		String imagename = staff.getImageName();
		if( imagename == null ){
			return null;
		}
		File dir = getSaveFileDir(context);
		File subdir = new File(dir,"photo");
		if( !subdir.exists() ){
			subdir.mkdirs();
		}
		File nameFile = new File(subdir,imagename);
		return nameFile.getAbsolutePath();
	}

	public interface WhiteListVHCallback {
		public void didGetAllCustomDatas(List<CardHolderRecord> staffs);
		public void didGetAllImages();
	}
	
	public void setCallBack(WhiteListVHCallback callback){
		mCallback = callback;
	}
	
	/**
	 * Returns before decrementing when the activity is gone; otherwise fires the callback whenever
	 * the count is at or below zero.
	 */
	private void checkGetImagesComplete(){
		if(mActivity.get() == null){
			return;
		}
		mGetAllPics--;
		if( mGetAllPics <= 0 ) {//是否下载了所有图片
			if(mActivity.get() == null){
				return;
			}
			if( mCallback != null ){
				mCallback.didGetAllImages();
				LogHelper.d("");
			}
		}
	}
	
	/**
	 * Every record leads to exactly one checkGetImagesComplete call: immediately when it has no
	 * path or the file already exists, otherwise from the response or error listener. With 3
	 * records, 1 already saved, the count goes from 3 to 2, then the two downloads bring it to 0.
	 */
	public boolean downloadAllImages(){
		if(mActivity.get() == null){
			return false;
		}
		mGetAllPics = mPlatformDatas.size();
		// With no records the single call takes the count to -1, which still fires
		// didGetAllImages.
		if( mGetAllPics == 0 ){
			checkGetImagesComplete();
			return true;
		}
		LogHelper.d("");
		for(CardHolderRecord staff : mPlatformDatas ){
			
			final String imagesavepath = getImageSavePath(mActivity.get(), staff);
			if(imagesavepath == null){
				checkGetImagesComplete();
				continue;
			}
			File file = new File(imagesavepath);
			if(file.exists()){
				checkGetImagesComplete();
				continue;
			}
			FileRequest request = new FileRequest(Urls.getStaffImageUrl(staff.s_id), 
					imagesavepath, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String filepath) {
							LogHelper.d("filepath:"+filepath);
							checkGetImagesComplete();
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogHelper.d("");
							checkGetImagesComplete();
						}
					},
					true);
			request.setCookie(HttpClientDownloader.getInstance().getCookie());
			InfoReleaseApplication.requestQueue.add(request);
		}
		return true;
	}
	
	/**
	 * Takes the file name after the last slash, so ".../a/b.xml" saves as "b.xml"; returns false
	 * for no slash, a trailing slash or no activity, and the caller then counts that file as done.
	 */
	public boolean getCustomXmlData(String platformUrl) {
		if(mActivity.get() == null){
			return false;
		}
		final int index = platformUrl.lastIndexOf("/");
		if( index < 0 || index >= platformUrl.length() - 1 ){
			return false;
		}
		String fileName = platformUrl.substring(index + 1);
		if(fileName.isEmpty()){
			return false;
		}
		File out = new  File(getSaveFileDir(), fileName );
		final String savePath = out.getAbsolutePath();
		//退出时删除缓存文件
		out.deleteOnExit();
		LogHelper.d("url:" + platformUrl + ",savepath:"+savePath);
		FileRequest request = new FileRequest(platformUrl, 
				savePath, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String filepath) {
						LogHelper.d("filepath:"+filepath);
						if( filepath != null ){
							List<CardHolderRecord> data = ParseUtils.parseCustomdata(filepath);
							if( data != null ){
								// Appends rather than replaces, so records from all XML files
								// collect in one list that clearData empties beforehand.
								mPlatformDatas.addAll(data);
							}
						}
						checkGetAllCustomComplete();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogHelper.d("");
						checkGetAllCustomComplete();
					}
				},
				true);
		InfoReleaseApplication.requestQueue.add(request);
		return true;
	}
	
	/**
	 * Matches s_id ignoring case and returns the first hit or null.
	 */
	private CardHolderRecord findInOfflineRecord(CardHolderRecord platformData){
		for( CardHolderRecord record : mOfflineDatas ){
			if( record.s_id.equalsIgnoreCase(platformData.s_id) ){
				return record;
			}
		}
		return null;
	}
	
	/**
	 * Returns added records plus current versions of edited records whose image update time
	 * differs from the saved old version.
	 */
	public List<CardHolderRecord> getOfflineChangedPicsDatas(){
		List<CardHolderRecord> changeRecords = new ArrayList<CardHolderRecord>();
		changeRecords.addAll(mAddOfflineDatas);
		//修改的图片中，有图片更新了的化，在下载界面需要更新
		for(CardHolderRecord oldRecord : mChangedOfflineOldDatas){
			CardHolderRecord newRecord = findInOfflineRecord(oldRecord);
			//newRecord即存在旧数据中，又存在新数据中,若两者的图片更新时间不相同即增加至同步图片数据中
			if(newRecord != null && !newRecord.imagelastupdatetime.equalsIgnoreCase(oldRecord.imagelastupdatetime)){
				LogHelper.d("newRecord name:" + newRecord.c_name+",update:"+newRecord.imagelastupdatetime);
				changeRecords.add(newRecord);
			}
		}
		return changeRecords;
	}
	
	/**
	 * Only the first offline record with the same s_id is compared; platform records missing
	 * offline give false.
	 */
	private boolean isRecordPicDiffFromOffDatas(CardHolderRecord platForm){
		for(CardHolderRecord offline : mOfflineDatas){
			if( offline.s_id.equalsIgnoreCase(platForm.s_id) ){
				if( !offline.imagelastupdatetime.equals(platForm.imagelastupdatetime)){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Collects platform records whose offline counterpart has a different image time; records new
	 * to the platform are not included.
	 */
	public List<CardHolderRecord> getAsyncChangedPicDatas(){
		List<CardHolderRecord> changedRecords = new ArrayList<CardHolderRecord>();
		for(CardHolderRecord platform : mPlatformDatas){
			if( isRecordPicDiffFromOffDatas(platform) ){
				changedRecords.add(platform);
			}
		}
		return changedRecords;
	}
	
	public void resetOfflineChangeDatas(){
		mChangedOfflineOldDatas.clear();
		mAddOfflineDatas.clear();
		mDelOffileDatas.clear();
	}
	
	/**
	 * Replaces the offline list; a null path or a null parse result leaves it empty, and the live
	 * list is returned.
	 */
	public List<CardHolderRecord> loadOfflineDatas(String offlinepath){
		LogHelper.d("filepath:"+offlinepath);
		mOfflineDatas.clear();
		if( offlinepath != null ){
			List<CardHolderRecord> data = ParseUtils.parseCustomdata(offlinepath);
			if( data != null ){
				mOfflineDatas.addAll(data);
			}
		}
		return mOfflineDatas;
	}
	
	/**
	 * Tests for exactly zero, so the progress dialog is hidden and the callback fired once, when
	 * the last file finishes.
	 */
	private void checkGetAllCustomComplete() {
		mGetAllXmlCount--;
		if( mGetAllXmlCount == 0 ) {
			if(mActivity.get() == null){
				return;
			}
			mActivity.get().hideProgressDialog();
			if( mCallback != null ){
				mCallback.didGetAllCustomDatas(mPlatformDatas);
			}
		}
	}

	public String getPlatformTime() {
		return mPlatformTime;
	}

	/**
	 * Shows the progress dialog, clears earlier platform data, then requests the version command;
	 * the dialog is hidden on error, on an empty URL list, or after the last XML file.
	 */
	public void getPlatformData(String terminalId) {
		if(mActivity.get() == null){
			return;
		}
		// 获取网络XML数据先需要下载数据
		mActivity.get().showProgressDialog();
		LogHelper.d("mData.terminalId:" + terminalId);
		clearData();
		CookieStringRequest stringRequest = new CookieStringRequest(Request.Method.GET, Urls.getStaffinfoVerCmdUrl(terminalId), new Response.Listener<String>() {
		    @Override 
		    public void onResponse(String response) { 
		    	if(mActivity.get() == null){
					return;
				}
		    	LogHelper.d("response:"+response);
		    	VerdoData verdoData = ParseUtils.initVerdo(response);
		    	mPlatformTime = verdoData.mVersion;
		    	List<String> xmls = verdoData.mPlatformXmlUrls;
		    	if( xmls == null || xmls.size() == 0 ) {
		    		mActivity.get().hideProgressDialog();
		    		return;
		    	}
		    	// Set before the loop because getCustomXmlData failures call
		    	// checkGetAllCustomComplete right away, which must count down from the full total.
		    	mGetAllXmlCount = xmls.size();
		    	for (int i = 0; i < xmls.size(); i++) {
		    		String xmlPath = xmls.get(i);
		    		if (!getCustomXmlData(xmlPath)) {
		    			checkGetAllCustomComplete();
					}
		    		LogHelper.d("xmlUrl:" + xmlPath);
				}
		    } 
		}, 
		new Response.ErrorListener() { 
		    @Override 
		    public void onErrorResponse(VolleyError error) { 
		    	if(mActivity.get() == null){
					return;
				}
		    	mActivity.get().reportToast("获取数据失败:"+Net.instance().getErrorMessage(error));
		    	mActivity.get().hideProgressDialog();
		    }
		});
		InfoReleaseApplication.requestQueue.add(stringRequest );
	}
}
