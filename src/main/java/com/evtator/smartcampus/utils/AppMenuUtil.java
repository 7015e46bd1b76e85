/*
 * Builds per-user local paths for menu icons and fetches any icon whose file is not yet on disk.
 * downloadIconImage gathers icon sources and save paths from the menu beans, and
 * startDownloadImages walks both lists in step. A source starting with "/" is moved into place
 * only if it resolves under the SD root; any other source is queued as a Volley file request on
 * the application's shared queue.
 */
package com.evtator.smartcampus.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.FileRequest;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.smartcampus.bean.AppMenuBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppMenuUtil {

	
	public static int[] codeTags = {
		0, 2, 3, 5, 4, 6, 7, 9, 8, 16, 13, 15, 18, 12, 10, 1, 19, 20, 21, 23, 25
		};
	
	public static int[] familyCodeTags = {
		0, 2, 3, 5, 4, 6, 9, 17, 18, 11, 10, 20, 22, 24
		};
	
	public static int[] codes =  {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19, 20, 21, 22
	};
	
	public static int[] familyCodes = {
		101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 115, 116
	};
	
	/**
	 * get the icon file path
	 */
	public static String getIconFilePath(int iconId,String icon,int userId){
		// Stays null when FileUtil reports no SD path, so the method then returns null and callers
		// must handle that.
		File iconFolderFile = null;
		String sdcardPath = FileUtil.getSDPath();
		if(sdcardPath != null){
			File pathFile = new File(sdcardPath);
			if(!pathFile.exists()){
				pathFile.mkdirs();
			}
			
			// One folder per user, e.g. userId 7 gives "7_menu_icon" under the SD root.
			iconFolderFile = new File(pathFile, userId + "_menu_icon");
			if(!iconFolderFile.exists()){
				iconFolderFile.mkdir();
			}
		}
	
		String fileName = FileUtil.getImageFormatName(String.valueOf(iconId),icon);
		if(iconFolderFile != null){
			return iconFolderFile.getAbsolutePath() + "/" + fileName;
		}else{
			return null;
		}
		
	}
	
	public static void downloadIconImage(final List<AppMenuBean> menus,final Response.Listener<String> listener){
		// A null or empty list returns without touching the listener.
		if(menus == null || menus.size() == 0){
			return;
		}
		ArrayList<String> savePathList = new ArrayList<String>();
		ArrayList<String> iconurlList = new ArrayList<String>();
		for(int i = 0; i < menus.size(); i++){
			// Menus with a null or empty icon are left out of both lists together, keeping their
			// indices aligned.
			if(menus.get(i).icon != null && !menus.get(i).icon.isEmpty()){
				iconurlList.add(menus.get(i).icon);
				savePathList.add(menus.get(i).iconSavePath);
			}
		}
		startDownloadImages(savePathList, iconurlList,listener,null);
	}
	
	/**
	 * Fetches each missing icon: local paths are moved into place, other urls are downloaded.
	 */
	private static void startDownloadImages(ArrayList<String> saveFilePathList,ArrayList<String> urlList,final Response.Listener<String> listener,final Response.ErrorListener errorListener){
		for(int i = 0; i < saveFilePathList.size(); i++){
			String saveFile = saveFilePathList.get(i);
			
			File file = new File(saveFile);
			String url = urlList.get(i);
			// An existing file is skipped, so each icon is fetched only while its save path is
			// missing.
			if(!file.exists()){
			    if(url.startsWith("/")){
			        File source = new File(url);
			        if(isInsideSdPath(source)){
			            source.renameTo(file);
			        }
			    }else{
			        Response.ErrorListener errorListener1 = new Response.ErrorListener() {
			            
			            @Override
			            public void onErrorResponse(VolleyError error) {
			                
			            }
			        };
			        
			        FileRequest fileRequest = new FileRequest(url, saveFile, listener, errorListener1);
			        // Every queued request shares the same success listener.
			        InfoReleaseApplication.requestQueue.add(fileRequest);
			    }
			    
			}
		}
	}
	
	private static boolean isInsideSdPath(File source){
		String sdcardPath = FileUtil.getSDPath();
		if(sdcardPath == null){
			return false;
		}
		try{
			// Canonical paths resolve ".." and symbolic links, so a path like "/sdcard/../data/x"
			// fails the prefix test.
			String basePath = new File(sdcardPath).getCanonicalPath();
			String sourcePath = source.getCanonicalPath();
			// The trailing separator stops "/sdcard2/x" from matching a base of "/sdcard".
			if(!basePath.endsWith(File.separator)){
				basePath = basePath + File.separator;
			}
			return sourcePath.startsWith(basePath);
		}catch(IOException e){
			return false;
		}
	}
	
	
}
