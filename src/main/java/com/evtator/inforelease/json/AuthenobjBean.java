/*
 * Holds the signed-in user's profile, schools, classes and privilege flags, filled in one pass
 * from the sign-in answer's JSON object. toStrings turns JSON arrays into string arrays, and
 * getStaffImageSavePath maps the userId to a local photo file through ImageUtils.
 */
package com.evtator.inforelease.json;

import android.content.Context;

import com.evtator.inforelease.util.ImageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: the obj of the sign-in answer.
 */
public class AuthenobjBean {
    public int userId;
    public int sid;
    public String token;
    public String userName;
    public String realName;
    public String phoneNum;
    public String portrait;
    public String portraitUrl;
    public String hireDate;
    public String partyDate;
    public String[] schoolIds;
    public String[] schools;
    public String[] headTeacherClasses;
    public List<String> headTeacherClassList;
    public List<Integer> userAppPrivilege;
    public String studentHonourAuditClassId;
    public List<ParentIssueAuditBean> honorParentAudit;
    public boolean isScheduleManager;
    public boolean isInspectorClassManager;
    public int schoolbox_privilege;
    public int schoolContentRelease_privilege;
    public int schoolContentAudit_privilege;
    public int audit_schoolnotice_privilege;
    public int audit_classinfo_privilege;

    /**
     * Leaves every field at its Java default: null references, 0 and false.
     */
    public AuthenobjBean() {

    }

    /**
     * Reads each field from the key of the same name; a missing array leaves its field null.
     */
    public AuthenobjBean(JSONObject object) {
        // Only the opt getters without fallbacks are used here, so a missing number reads 0, a
        // missing string reads as an empty string and a missing boolean reads false.
        userId = object.optInt("userId");
        sid = object.optInt("sid");
        token = object.optString("token");
        userName = object.optString("userName");
        realName = object.optString("realName");
        phoneNum = object.optString("phoneNum");
        portrait = object.optString("portrait");
        portraitUrl = object.optString("portraitUrl");
        hireDate = object.optString("hireDate");
        partyDate = object.optString("partyDate");
        schoolIds = toStrings(object.optJSONArray("schoolIds"));
        schools = toStrings(object.optJSONArray("schools"));
        headTeacherClasses = toStrings(object.optJSONArray("headTeacherClasses"));
        // headTeacherClassList copies the array element by element and stays null when the key is
        // missing, unlike userAppPrivilege below.
        String[] classList = toStrings(object.optJSONArray("headTeacherClassList"));
        if (classList != null) {
            headTeacherClassList = new ArrayList<>();
            for (String id : classList) {
                headTeacherClassList.add(id);
            }
        }
        JSONArray privileges = object.optJSONArray("userAppPrivilege");
        // userAppPrivilege is always a list, empty when the key is missing, so callers can test
        // membership without a null check; an entry that is not a number reads 0.
        userAppPrivilege = new ArrayList<>();
        if (privileges != null) {
            for (int i = 0; i < privileges.length(); i++) {
                userAppPrivilege.add(privileges.optInt(i));
            }
        }
        // The null fallback makes a missing class id null rather than an empty string, unlike the
        // other strings read here.
        studentHonourAuditClassId = object.optString("studentHonourAuditClassId", null);
        JSONArray audits = object.optJSONArray("honorParentAudit");
        // honorParentAudit stays null when the key is missing; each element goes to
        // ParentIssueAuditBean exactly as optJSONObject returns it.
        if (audits != null) {
            honorParentAudit = new ArrayList<>();
            for (int i = 0; i < audits.length(); i++) {
                honorParentAudit.add(new ParentIssueAuditBean(audits.optJSONObject(i)));
            }
        }
        isScheduleManager = object.optBoolean("isScheduleManager");
        isInspectorClassManager = object.optBoolean("isInspectorClassManager");
        schoolbox_privilege = object.optInt("schoolbox_privilege");
        schoolContentRelease_privilege = object.optInt("schoolContentRelease_privilege");
        schoolContentAudit_privilege = object.optInt("schoolContentAudit_privilege");
        audit_schoolnotice_privilege = object.optInt("audit_schoolnotice_privilege");
        audit_classinfo_privilege = object.optInt("audit_classinfo_privilege");
    }

    /**
     * Returns null for a missing array so callers can tell absent from empty; each element is read
     * with optString, so a number such as 12 comes back as "12".
     */
    private static String[] toStrings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }

    /**
     * Where the user's own photo is kept on this device.
     */
    public String getStaffImageSavePath(Context context) {
        // The photo file is looked up by the user id as text, so userId 7 passes "7"; a null file
        // gives a null path.
        File file = ImageUtils.getProfilePhoto(context, String.valueOf(userId));
        return file == null ? null : file.getAbsolutePath();
    }
}
