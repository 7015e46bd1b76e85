/*
 * Student fields with getters and setters that can travel between screens in a Parcel.
 * writeToParcel writes the nine fields in a fixed order, and the Parcel constructor reads them
 * back in the same order. Android calls CREATOR to rebuild the object on the receiving side.
 */
package com.evtator.smartband.beens;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student as the band screens need it; it travels in the intent that opens BandMainActivity.
 */
public class BandStudentBean implements Parcelable {

    private String name;
    private String sid;
    private String pic;
    private long schoolId;
    private String schoolName;
    private String className;
    private String classid;
    private int sex;
    private String birthday;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * For building a bean in code; every field starts null or 0.
     */
    public BandStudentBean() {
    }

    /**
     * Reads must follow writeToParcel's order and types exactly: a field added, removed or moved
     * in one place but not the other shifts every later value.
     */
    protected BandStudentBean(Parcel in) {
        // readString gives back null for a string written as null, so unset strings survive the
        // trip.
        name = in.readString();
        sid = in.readString();
        pic = in.readString();
        schoolId = in.readLong();
        schoolName = in.readString();
        className = in.readString();
        classid = in.readString();
        sex = in.readInt();
        birthday = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sid);
        dest.writeString(pic);
        dest.writeLong(schoolId);
        dest.writeString(schoolName);
        dest.writeString(className);
        dest.writeString(classid);
        dest.writeInt(sex);
        dest.writeString(birthday);
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by its exact name; renaming or removing it makes
     * unparcelling fail.
     */
    public static final Creator<BandStudentBean> CREATOR = new Creator<BandStudentBean>() {
        @Override
        public BandStudentBean createFromParcel(Parcel in) {
            return new BandStudentBean(in);
        }

        // Used for arrays of parcelled beans; the slots start null.
        @Override
        public BandStudentBean[] newArray(int size) {
            return new BandStudentBean[size];
        }
    };
}
