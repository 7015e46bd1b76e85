/*
 * Keeps one shared in-memory list of saved network settings (SSID, IP, netmask, route, DNS,
 * password and PPPoE user and password) and mirrors it to an XML file in the app's files
 * directory. getNetworkInfos loads the file lazily, only while the static list is empty, and the
 * lookup and save methods call it first so they always work on the loaded list. saveNetworkInfos
 * merges one entry into the list by SSID and then saveXML rewrites the whole file from that list.
 */
package com.evtator.smartcampus.networkconfig;

import android.util.Xml;

import com.evtator.inforelease.InfoReleaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SavedNetworkHelper {
	
	/**
	 * Concatenated as a string onto the files directory, so it needs both slashes to form a
	 * subdirectory path.
	 */
	public final static String exteranlPath="/installApp/";
	
	/**
	 * Emptiness doubles as the "not loaded yet" marker, so while the file is absent or holds no
	 * items, every call to getNetworkInfos parses again.
	 */
	public static ArrayList<SavedNetInfo> settingArray = new ArrayList<SavedNetInfo>();
	public static String fpath="network_setting_infos.xml";
	public static String WIRED_SETTING_INFO_SSID="wired_setting_info_ssid";
	
    /**
     * These strings are the XML names: ssid is an attribute of wifiItem and the rest are child
     * element names, so renaming any of them makes previously written files read back with null
     * fields.
     */
    public static String SSID="ssid";   
    public static String IP="ip";   
    public static String NETMASK="netmask";   
    public static String ROUTE="route";   
    public static String DNS="dns";   
    public static String PASSWD="passWD";  
    public static String PPPOEUSER="pppoeUser"; 
    public static String PPPOEPW="pppoePw"; 
    
    /**
     * Returns the "installApp" directory under the app-private files directory, creating it first
     * if needed; for example a files directory of ".../files" gives ".../files/installApp/".
     */
    public static String getExternalStorageDirectory() {
		String fpath = InfoReleaseApplication.getAppContext().getFilesDir()+exteranlPath;
		File dir=new File(fpath);
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return fpath;
    }
    
    public static ArrayList<SavedNetInfo> getNetworkInfos() {
    	if(settingArray.size()==0){
    	  try{
    		File fn=new File(getExternalStorageDirectory(),fpath);
    		FileInputStream fis =  new FileInputStream(fn);
            XmlPullParser xmlPullParser = Xml.newPullParser();    
            xmlPullParser.setInput(fis, "utf-8");    
            int eventType = xmlPullParser.getEventType();
            SavedNetInfo tmpSettinginfo=null;
            String ssid = null; 
            String ip=null;  
            String netmask=null;
            String route=null; 
            String dns=null;
            String passwd=null;
            String pppoeUser=null;
            String pppoePw=null;
            
            while(eventType!=XmlPullParser.END_DOCUMENT){
        		// getName returns null for text and document events; comparing from the literal
        		// side keeps those null names harmless.
        		String tagname=xmlPullParser.getName();
        		switch(eventType){
        		case XmlPullParser.START_TAG:
        			if("Settings".equals(tagname)){
        				
        			}
        			else if("wifiItem".equals(tagname)){
        				// Each child value is reset at the start of an item so that an item
        				// without, say, a dns element gets null instead of the previous item's
        				// DNS.
        				ssid = xmlPullParser.getAttributeValue(null, SSID);
        				ip = null; netmask = null; route = null; dns = null;
        				passwd = null; pppoeUser = null; pppoePw = null;
        			}
        			else if(IP.equals(tagname)){
        				// nextText leaves the parser on this element's END_TAG, and the next() at
        				// the loop end steps past it, so the END_TAG case below only ever sees
        				// wifiItem and Settings.
        				ip = xmlPullParser.nextText(); 
        			}
                    else if(NETMASK.equals(tagname)){
                    	netmask = xmlPullParser.nextText(); 
        			}
                    else if(ROUTE.equals(tagname)){
                    	route = xmlPullParser.nextText(); 
        			}
                    else if(DNS.equals(tagname)){
                    	dns = xmlPullParser.nextText(); 
        			}
        			else if(PASSWD.equals(tagname)){
        				passwd = xmlPullParser.nextText(); 
        			}
        			else if(PPPOEUSER.equals(tagname)){
        				pppoeUser = xmlPullParser.nextText(); 
        			}
        			else if(PPPOEPW.equals(tagname)){
        				pppoePw = xmlPullParser.nextText(); 
        			}
        			break;
        		case XmlPullParser.END_TAG:
        			// An item is added only when its closing tag is reached, in file order; an
        			// item cut off by a parse error is not added.
        			if("wifiItem".equals(tagname)){
        				tmpSettinginfo=new SavedNetInfo();
        				tmpSettinginfo.ssid=ssid;
        				tmpSettinginfo.ip=ip;
        				tmpSettinginfo.netmask=netmask;
        				tmpSettinginfo.route=route;
        				tmpSettinginfo.dns=dns;
        				tmpSettinginfo.passWD=passwd;
        				tmpSettinginfo.pppoePW=pppoePw;
        				tmpSettinginfo.pppoeUser=pppoeUser;
        				settingArray.add(tmpSettinginfo);
        			}
        			
        			break;
                    
        		}
        		eventType=xmlPullParser.next();
        	}
          }catch (Exception e) { 
    		  // A missing file on first use or a malformed file lands here; the list keeps
    		  // whatever items were added before the failure and is returned as is.
    		  e.printStackTrace(); 
    		}
    	}
        
    	return settingArray; 
    }
    
	
    /**
     * Exact, case-sensitive SSID match; returns null when nothing matches, otherwise the cached
     * object itself, so changes to it alter the shared list but reach the file only at the next
     * saveXML.
     */
    public static SavedNetInfo getNetworkInfo(String ssid) {
    	getNetworkInfos();
    	
    	SavedNetInfo foundInfo=null;
    	int len=settingArray.size();
    	for(int i=0;i<len;i++) {
    		SavedNetInfo info=settingArray.get(i);
    		if(info.ssid.equals(ssid)) {
    			foundInfo=info;
    			break;
    		}
    	}
    	return foundInfo; 
    }
    
    public static void saveNetworkInfos(SavedNetInfo settingInfo) {
    	getNetworkInfos();//先得加载上次的数据
    	
    	boolean dataExist=false;
    	int len=settingArray.size();
    	for(int i=0;i<len;i++) {
    		SavedNetInfo info=settingArray.get(i);
    		if(info.ssid.equals(settingInfo.ssid)) {
    			
    			if(settingInfo.ip!=null) {
    				info.ip=settingInfo.ip;
    			}
    			if(settingInfo.netmask!=null) {
    				info.netmask=settingInfo.netmask;
    			}
    			if(settingInfo.route!=null) {
    				info.route=settingInfo.route;
    			}
    			if(settingInfo.dns!=null) {
    				info.dns=settingInfo.dns;
    			}
    			if(settingInfo.passWD!=null) {
    				info.passWD=settingInfo.passWD;
    			}
    			if(settingInfo.pppoePW!=null) {
    				info.pppoePW=settingInfo.pppoePW;
    			}
    			if(settingInfo.pppoeUser!=null) {
    				info.pppoeUser=settingInfo.pppoeUser;
    			}
    			
    			dataExist=true;
    		}
    	}
    	if(!dataExist) {
    		// The argument object itself is stored, not a copy.
    		settingArray.add(settingInfo);
    	}
    	saveXML();
    }
    
    /**
     * FileOutputStream truncates the file, so the file always holds exactly the current list,
     * whatever it held before.
     */
    public static void saveXML(){
   	  
    	File fn=new File(getExternalStorageDirectory(), fpath);
    	
    	try{
        	FileOutputStream fos = new FileOutputStream(fn);
        	XmlSerializer serializer = Xml.newSerializer();
        	serializer.setOutput(fos, "utf-8");
        	serializer.startDocument("utf-8", true);

        	serializer.startTag(null, "Settings");   
            for(int j=0;j< settingArray.size();j++){
            	SavedNetInfo settingInfo = settingArray.get(j); 	
            	serializer.startTag(null, "wifiItem"); 
            	
            	// The SSID is always written; other fields are written only when non-null, and a
            	// missing element reads back as null.
            	serializer.attribute(null, SSID, settingInfo.ssid);
            	if(settingInfo.ip!=null){
        	    	serializer.startTag(null, IP); 
                    serializer.text(settingInfo.ip); 
                    serializer.endTag(null, IP); 
            	}
                
            	if(settingInfo.netmask!=null){
        	    	serializer.startTag(null, NETMASK); 
                    serializer.text(settingInfo.netmask); 
                    serializer.endTag(null, NETMASK); 
            	}
            	
            	if(settingInfo.route!=null){
        	    	serializer.startTag(null, ROUTE); 
                    serializer.text(settingInfo.route); 
                    serializer.endTag(null, ROUTE); 
            	}
            	
            	if(settingInfo.dns!=null){
        	    	serializer.startTag(null, DNS); 
                    serializer.text(settingInfo.dns); 
                    serializer.endTag(null, DNS); 
            	}
           
                if(settingInfo.passWD!=null){
                	serializer.startTag(null, PASSWD); 
                    serializer.text(settingInfo.passWD); 
                    serializer.endTag(null, PASSWD);
                }
                
                if(settingInfo.pppoeUser!=null){
                	serializer.startTag(null, PPPOEUSER); 
                    serializer.text(settingInfo.pppoeUser); 
                    serializer.endTag(null, PPPOEUSER);
                }
                
                if(settingInfo.pppoePW!=null){
                	serializer.startTag(null, PPPOEPW); 
                    serializer.text(settingInfo.pppoePW); 
                    serializer.endTag(null, PPPOEPW);
                }
                
                serializer.endTag(null, "wifiItem");
            }
            serializer.endTag(null, "Settings");
           
            serializer.endDocument();
            fos.close();
			  
    	} catch (FileNotFoundException e) {
    	  // Write errors are printed and not rethrown, so the caller cannot tell the file write
    	  // failed while the in-memory list already holds the new values.
    	  e.printStackTrace();
    	} catch (IllegalArgumentException e) {
    	  e.printStackTrace();
    	} catch (IllegalStateException e) {
    	  e.printStackTrace();
    	} catch (IOException e) {
    	  e.printStackTrace();
    	}
   }

}
