/*
 * Holds one material record parsed from a server JSON object and derives a display category
 * (image, video or unknown) from its file type id. It can also write itself back to JSON or pass
 * between Android components as a Parcelable. Only the JSON constructor computes the category; the
 * Parcel path copies the stored value instead, and neither JSON nor Parcel carries the checked
 * flag.
 */
package com.evtator.inforelease.plan.create;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MaterialItem implements  Parcelable{
	public static int MATERIAL_TYPE_UNKNOWN = 0;
	public static int MATERIAL_TYPE_IMAGE = 1;
	public static int MATERIAL_TYPE_VIDEO = 2;
	
	private int resid;
	private int filetypeid;
	private String content;
	private String createtime;
	private int species;
	private boolean checked;
	private String tag;
	
	/**
	 * Holds the category, one of the MATERIAL_TYPE_ values. It stays 0 (unknown) for items built
	 * with the no-argument constructor unless assigned directly.
	 */
	public int type = 0;
	
	public MaterialItem()
	{
		
	}
	
	/**
	 * The org.json opt getters return 0 or an empty string for missing keys, so a payload without
	 * filetypeid ends up with type unknown.
	 */
	public MaterialItem(JSONObject jsonObject)
	{
		setId(jsonObject.optInt("resid"));
		setFileTypeId(jsonObject.optInt("filetypeid"));
		setContent(jsonObject.optString("content"));
		setCreatetime(jsonObject.optString("createtime"));
		setSpecies(jsonObject.optInt("species"));
		tag = jsonObject.optString("tag");
		
		
		int fileTypeId = getFileTypeId();
		//通过fileTypeId判断素材类型：
		//315为视频，
		//41、155、156、166为图片，
		//其余为未知类型
		if(fileTypeId == 315){
			type = MATERIAL_TYPE_VIDEO;
		}
		else if(fileTypeId == 41 || fileTypeId == 155 || fileTypeId == 156 ||fileTypeId == 166){
			type = MATERIAL_TYPE_IMAGE;
		}
		else{
			type = MATERIAL_TYPE_UNKNOWN;
		}
	}
	
	/**
	 * Writes five keys and leaves out createtime, checked and type. If any put throws, it returns
	 * null rather than a partly filled object.
	 */
	public JSONObject createJSONObject()
	{
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("resid", getId());
			jsonObj.put("tag", tag);
			jsonObj.put("species", getSpecies());
			jsonObj.put("content", getContent());
			jsonObj.put("filetypeid", getFileTypeId());
			
		} catch (Exception e) {
			e.printStackTrace();
			jsonObj = null;
		}
		return jsonObj;
	}

	public int getSpecies() {
		return species;
	}

	public void setSpecies(int species) {
		this.species = species;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getId() {
		return resid;
	}

	public void setId(int resid) {
		this.resid = resid;
	}

	public int getFileTypeId() {
		return filetypeid;
	}

	public void setFileTypeId(int filetypeid) {
		this.filetypeid = filetypeid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * Two items match when their ids and file type ids are equal and their content and createtime
	 * strings are equal. Species, tag, type and checked are not compared.
	 */
	public boolean equals(MaterialItem other)
	{
		if(resid != other.resid)
		{
			return false;
		}
		
		if(filetypeid != other.filetypeid)
		{
			return false;
		}
		if(content.equals(other.content) && createtime.equals(other.createtime))
		{
			return true;
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the private Parcel constructor exactly.
	 * Because checked is not written, a parcelled copy comes back unchecked.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		 parcel.writeInt(resid);
		 parcel.writeInt(filetypeid);
		 parcel.writeString(content);
		 parcel.writeString(createtime);
		 parcel.writeInt(species);
		 parcel.writeString(tag);
		 parcel.writeInt(type);
	}

	 public static final Parcelable.Creator<MaterialItem> CREATOR = new Parcelable.Creator<MaterialItem>() {
	        public MaterialItem createFromParcel(Parcel in) {
	            return new MaterialItem(in);
	        }
	         
	        public MaterialItem[] newArray(int size) {
	            return new MaterialItem[size];
	        }
	   };
	   
	   /**
	    * Reads the fields in the same order writeToParcel writes them. It takes type as stored
	    * instead of deriving it again from filetypeid.
	    */
	   private MaterialItem(Parcel in) {
	        resid = in.readInt();
	        filetypeid = in.readInt();
	        content = in.readString();
	        createtime = in.readString();
	        species = in.readInt();
	        tag = in.readString();
	        type = in.readInt();
	        
	    }
}
