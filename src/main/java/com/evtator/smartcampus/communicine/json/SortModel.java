/*
 * Models a contact-list entry parsed from JSON with several fallback keys, nested family members
 * as FriendBean objects and nested teachers as SortModel objects built recursively. A lighter
 * two-argument constructor reads only a few fields, and setCallType can strip phone numbers from
 * the nested teachers.
 */
package com.evtator.smartcampus.communicine.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class SortModel implements Serializable {

	public String name;
	public String phone;
	public String letter;
	public String photo;
	public int friendId;
	public int sId;
	public int sidType;
	public String showImgUrl="";
	public int status;
	public String remark;
	public String teacherName;
	public boolean isCheck;
	public ArrayList<FriendBean> friendBeans = new ArrayList<FriendBean>();
	public int type = 0;//0亲人,1老师,2乘车人,3第一家长,4第二家长
	public List<SortModel> studentTeachers = new ArrayList<SortModel>();
	public String className;//班级名称
    public int sex=0;
    public String societyStr="";
    public String image;
	public String schoolId="";
	public String schoolName;
	public String teacherCourses;//老师所教课程
	
	public SortModel() {
		super();
	}

	public SortModel(String name, String phone, int status) {
		super();
		this.phone = phone;
		this.name = name;
		this.status = status;
	}

	public SortModel(JSONObject json) {
		if(json==null){
			return;
		}
		
		// optInt returns 0 for a missing key, so both ids fall back to userId when the primary key
		// is absent or not positive.
		sId = json.optInt("sid");
		if(sId<=0){
			sId = json.optInt("userId");
		}
		friendId = json.optInt("friendId");
		if(friendId<=0){
			friendId = json.optInt("userId");
		}
		// Keys are tried in the order name, empName, empname, and the first non-empty value wins.
		name = json.optString("name");
		if(name==null || name.isEmpty())
			name = json.optString("empName");
		if(name==null || name.isEmpty())
			name = json.optString("empname");
        // Joins society names with '、', so [{name:A},{name:B}] becomes "A、B". It is reset to empty
        // first, so a missing list leaves it empty.
        JSONArray jsonSociety=json.optJSONArray("societylist");
        societyStr="";
        if(jsonSociety!=null){
            for(int i=0;i<jsonSociety.length();i++){
                JSONObject jsonsociet= jsonSociety.optJSONObject(i);
                if(jsonsociet!=null){
                    String nameSociety=jsonsociet.optString("name");
                    if(nameSociety!=null){
                        if(i==0){
                            societyStr=societyStr+nameSociety;
                        }else{
                            societyStr=societyStr+"、"+nameSociety;
                        }
                    }
                }
            }
        }

		phone = json.optString("phone");
		if(phone==null || phone.isEmpty())
			phone = json.optString("mphone");
		showImgUrl = json.optString("showImgUrl");
		photo = json.optString("photo");
		// Falls back to imgUrl when photo is missing or empty, the same way phone falls back to
		// mphone.
		if(photo==null || photo.isEmpty() || photo.equals(""))
			photo = json.optString("imgUrl");
                type = json.optInt("type");
				className = json.optString("className");
				schoolName = json.optString("schoolName");
				teacherCourses = json.optString("teacherCourses");
                sex=json.optInt("sex");
		JSONArray jsonArray = json.optJSONArray("familyAffections");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				FriendBean friendBean = new FriendBean(jsonArray.optJSONObject(i));
				friendBeans.add(friendBean);
			}
		}

		JSONArray teachersJsonArray = json.optJSONArray("studentTeachers");
		if (teachersJsonArray != null) {
			// entries of type 3 are kept at the front, in their original order
			int k = 0;
			for (int i = 0; i < teachersJsonArray.length(); i++) {
				SortModel sort = new SortModel(teachersJsonArray.optJSONObject(i));
				if(sort.type == 3){
					studentTeachers.add(k,sort);
					k++;
				}else{
					studentTeachers.add(sort);
				}
			}
		}
	}

	/**
	 * The int argument is ignored. sid is read without the userId fallback, and only phone,
	 * sidType, name and status are set.
	 */
	public SortModel(JSONObject json,int i) {
		if(json==null){
			return;
		}
		sId = json.optInt("sid");
		phone = json.optString("phone");
		sidType = json.optInt("sidType");
		name = json.optString("name");
		status = json.optInt("status");
	}

	/**
	 * The parameter shadows the type field. With type 1, every nested teacher's phone is set to
	 * null; other values change nothing.
	 */
	public void setCallType(int type){
		if(studentTeachers != null && type ==1){
			for(int i = 0;i < studentTeachers.size();++i){
				SortModel tempModel = studentTeachers.get(i);
				tempModel.phone = null;
			}
		}
	}
}
