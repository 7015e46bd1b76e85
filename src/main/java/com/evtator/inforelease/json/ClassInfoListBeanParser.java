/*
 * Turns the class dynamics list JSON into a ClassInfoListBean. It builds each item's files and
 * their like entries, and marks the files the given user has liked.
 */
package com.evtator.inforelease.json;

import com.evtator.inforelease.classinfo.ClassInfoLikeBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ClassInfoListBeanParser {
    /**
     * Reads the list answer; a file counts as liked (isLike) when one of its likes is the user's.
     * Null when there is no answer.
     */
    public static ClassInfoListBean parseClassInfoListBean(JSONObject response, int userId) {
        if (response == null) {
            return null;
        }
        ClassInfoListBean bean = new ClassInfoListBean();
        bean.code = response.optInt("code");
        bean.msg = response.optString("msg");
        // datas is always a list, empty when the answer has no datas array, and entries that are
        // not objects are skipped.
        bean.datas = new ArrayList<>();
        JSONArray datas = response.optJSONArray("datas");
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject item = datas.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ClassInfoListdatasBean data = new ClassInfoListdatasBean();
            data.id = item.optInt("id");
            data.createtime = item.optString("createtime");
            JSONArray files = item.optJSONArray("files");
            for (int j = 0; files != null && j < files.length(); j++) {
                JSONObject f = files.optJSONObject(j);
                if (f == null) {
                    continue;
                }
                ClassInfoListfilesBean file = new ClassInfoListfilesBean();
                // A missing filetypeid reads -1 and missing content reads null, which keeps them
                // apart from a real 0 or empty text.
                file.filetypeid = f.optInt("filetypeid", -1);
                file.content = f.optString("content", null);
                file.resid = f.optInt("resid");
                file.species = f.optInt("species");
                file.createtime = f.optString("createtime");
                // likeCount is taken from the answer as given and is not recomputed from the like
                // entries read below, so the two can differ.
                file.likeCount = f.optInt("likeCount");
                JSONArray likes = f.optJSONArray("schoolTeacherResLikes");
                for (int k = 0; likes != null && k < likes.length(); k++) {
                    ClassInfoLikeBean like = new ClassInfoLikeBean();
                    // A like entry that is not an object is still added to the list, with userId
                    // 0.
                    like.userId = likes.optJSONObject(k) == null ? 0 : likes.optJSONObject(k).optInt("userId");
                    file.schoolTeacherResLikes.add(like);
                    // isLike is set as soon as any entry matches and is never reset; for example,
                    // likes from users 3 and 9 with userId 9 mark the file liked.
                    if (like.userId == userId) {
                        file.isLike = true;
                    }
                }
                data.files.add(file);
            }
            bean.datas.add(data);
        }
        return bean;
    }
}
