/*
 * Turns one repair-record JSON object into a serializable bean by copying the scalar fields and
 * splitting the "files" array into picture and audio lists. A missing key falls back to the
 * org.json default: 0 for an int and an empty string for a string. The two boolean flags are not
 * read from JSON and stay false unless assigned after construction.
 */
package com.evtator.smartcampus.deviceRepair.json;

import com.evtator.smartcampus.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairDeviceBean implements Serializable{
	public int id;
    public int categoryId;
    public String categoryName;
    public String place;
    public String description;
    public int status;
    public String handler;
    public String handlerPhone;
    public int creater;
    public String createTime;
    public String modifyTime;
    public String handlerTime;

    public List<RepairFileBean> fileBeans = new ArrayList<>();
    public List<RepairFileBean> filePicBeans = new ArrayList<>();
    public List<Integer> audioFileIds = new ArrayList<>();
    public List<Integer> picFileIds = new ArrayList<>();

    public List<Integer> audioFileParams = new ArrayList<>();
    public List<Integer> picFileParams = new ArrayList<>();

    //待受理是否是自己的
    public boolean isHandler = false;
    //待受理 与 已受理:是否是自己操作的
    public boolean isHandlerOwn = false;

	public RepairDeviceBean(){
		
	}
	public RepairDeviceBean(JSONObject jsonObject) {
		this.id = jsonObject.optInt("id");
		this.categoryId = jsonObject.optInt("categoryId");
		this.categoryName = jsonObject.optString("categoryName");
		this.place = jsonObject.optString("place");
		this.description = jsonObject.optString("description");
		this.status = jsonObject.optInt("status");
		this.handler = jsonObject.optString("handler");
        this.handlerPhone = jsonObject.optString("handlerPhone");
		this.creater = jsonObject.optInt("creater");
		this.createTime = jsonObject.optString("createTime");
		this.modifyTime = jsonObject.optString("modifyTime");
		this.handlerTime = jsonObject.optString("handlerTime");

        if(createTime != null){
            // createTime is replaced by the result of TimeUtils.getMTime, so the adapter shows
            // that value instead of the raw string.
            createTime = TimeUtils.getMTime(createTime);
        }
        JSONArray fileIdsArray = jsonObject.optJSONArray("files");
        if (fileIdsArray != null) {
            // Each file entry goes to one list group by its fileType: 300 feeds the pic lists, 301
            // feeds the audio lists, and any other type is dropped. Ids and params are appended in
            // pairs, so index i matches across picFileIds/picFileParams and
            // audioFileIds/audioFileParams; for example, [300 id 5, 301 id 9 params 2] gives
            // picFileIds [5], picFileParams [0], audioFileIds [9] and audioFileParams [2].
            for (int i = 0; i < fileIdsArray.length(); i++) {
                RepairFileBean fileBean = new RepairFileBean(fileIdsArray.optJSONObject(i));
                if(fileBean.fileType == 300){
                    filePicBeans.add(fileBean);
                    this.picFileIds.add(fileBean.fileId);
                    this.picFileParams.add(0);
                }else if(fileBean.fileType == 301){
                    fileBeans.add(fileBean);
                    this.audioFileIds.add(fileBean.fileId);
                    this.audioFileParams.add(fileBean.fileIdparams);
                }
            }
        }
    }
}
