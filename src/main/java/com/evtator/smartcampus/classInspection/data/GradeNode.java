/*
 * Represents a grade with its classes, and fetches the list of grades from the server. The
 * constructor reads the grade's id and name and turns each object in its "clilden" array into a
 * ClassTreeNode. getClassList builds the URL, requests JSON through Net and passes the parsed
 * grades to the listener. The expand flag is plain state kept for the caller and starts false.
 */
package com.evtator.smartcampus.classInspection.data;

import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.classInspection.listener.OnDataObtainedListener;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GradeNode {
    private int id;
    private String name;
    private ArrayList<ClassTreeNode> children = new ArrayList<>();
    private boolean isExpand = false;
    public boolean isInspector;

    public GradeNode(JSONObject jsonObject){
        this.id = jsonObject.optInt("id", -1);
        // The fallback is the name field itself, which is still null here, so a missing key leaves
        // name null rather than empty.
        this.name = jsonObject.optString("name", name);
        // The key "clilden" must match the JSON exactly as written. If the array is absent,
        // children stays an empty list.
        JSONArray children = jsonObject.optJSONArray("clilden");
        if (children != null){
            for (int i = 0; i < children.length(); i ++){
                JSONObject temp = children.optJSONObject(i);
                if (temp != null){
                    ClassTreeNode temp2 = new ClassTreeNode(temp);
                    this.children.add(temp2);
                }
            }
        }
    }


    public static void getClassList(int gradeId, String time, boolean isInspect, OnDataObtainedListener<GradeNode> listener){
        // The isInspect flag is sent as 1 for true and 0 for false.
        String urlString = SmartCampusUrlUtils.getInspectclassCheckgroupUrl(gradeId, time, isInspect ? 1 : 0);
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                JSONArray datas = jsonResult.optJSONArray("datas");
                ArrayList<GradeNode> gradeNodes = new ArrayList<>();
                for (int i = 0; i < datas.length(); i ++){
                    JSONObject tempObj = datas.optJSONObject(i);
                    if (tempObj != null){
                        GradeNode node = new GradeNode(tempObj);
                        gradeNodes.add(node);
                    }
                }
                // On success the listener gets the grades and a null message. On error it gets a
                // null list and the message.
                if (listener != null){
                    listener.onDatasObtained(gradeNodes, null);
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null){
                    listener.onDatasObtained(null, msg);
                }
            }
        });

    }
    public int getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    /**
     * Returns the node's own list, so changes a caller makes to it also change this node.
     */
    public ArrayList<ClassTreeNode> getChildren() {
        return children;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
