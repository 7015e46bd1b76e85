/*
 * Holds one student honor record, filled from a JSON object or left at its field defaults by the
 * empty constructor. Status, type, level, rank and fileId fall back to -1 when their keys are
 * absent. The list adapter reads these fields to build each card.
 */
package com.evtator.smartcampus.evaluation;

import com.evtator.smartcampus.utils.TimeUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentHonorBean implements Serializable {

    public int id;  //id
    public int sid; //学生id

    // 0 待审核
    // 1 审核通过
    // 2 审核未通过
    public int status;       // 状态
    public String reason;    // 审核未通过原因
    public String name;      // 获奖标题
    public int type = -1;           // 分类
    public int typeStr; // 分类
    public int level = -1;         //级别
    public String levelStr ="";       // 级别

    public int rank = -1;

    public String honourDate; // 获奖日期
    public String modifyTime; // 提交日期

    public String studentName;// 学生姓名
    public String auditUserName;//审核老师姓名

    public String className;//班级名称

    public String imgUrl;//图片url
    public int fileId = -1; // 文件id
    /**
     * The constructor does not set this, so it stays empty unless the caller fills it; the list's
     * level line shows this text.
     */
    public String honourStr = "";//显示在级别一栏的文本



    public StudentHonorBean(JSONObject honorObj) {
        this.id = honorObj.optInt("id");
        this.sid = honorObj.optInt("sid");
        // A missing key gives -1, which matches none of the three listed states, while id and sid
        // fall back to 0.
        this.status = honorObj.optInt("status", -1);
        this.reason = honorObj.optString("reason");
        this.type = honorObj.optInt("type", -1);
        this.level = honorObj.optInt("level", -1);
        this.rank = honorObj.optInt("rank", -1);
        this.name = honorObj.optString("name");
        this.honourDate = honorObj.optString("honourDate");
        this.modifyTime = honorObj.optString("modifyTime");
        // Only timestamps of 19 or more characters go through TimeUtils.sToM; shorter strings are
        // kept as received.
        if (modifyTime != null && modifyTime.length() > 18) {
            modifyTime = TimeUtils.sToM(modifyTime);
        }
        this.imgUrl = honorObj.optString("imgUrl", "");
        // The literal text "null" is turned into a real null, so callers test for null or empty
        // only.
        if (imgUrl != null && imgUrl.equals("null"))
            imgUrl = null;
        this.fileId = honorObj.optInt("fileId", -1);
        this.studentName = honorObj.optString("studentName");
        this.auditUserName = honorObj.optString("auditUserName");
        this.className = honorObj.optString("className");
    }

    /**
     * Leaves every field at its declared default, for example type, level, rank and fileId at -1.
     */
    public StudentHonorBean() {

    }
}
