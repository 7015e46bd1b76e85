/*
 * Parses one published content item from a JSON object into package-visible fields that
 * PublishContentAdapter reads directly. Besides copying scalar fields, the constructor turns the
 * studentgroup, studentlist and teacherlist arrays into TeacherNotifyClassBean groups in
 * classBeans, and the pushToStudentGroupIds array into classBeansCard. As it goes, it sums unread
 * counts into unRead and unReadCard. The order of the blocks fixes the order of classBeans:
 * studentgroup entries first, then studentlist groups, with the teacher group finally inserted at
 * the front.
 */
package com.evtator.smartcampus.campusrelease;

import com.evtator.inforelease.util.TimeUtils;
import com.evtator.inforelease.widget.ImageResBean;
import com.evtator.smartcampus.notify.TeacherNotifyClassBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishContentBean implements Serializable {

    /**
     * Read types passed to PublishContentAdapter.setType to choose which status and like labels
     * appear.
     */
    public static final int TYPE_PARENT_READ = 1;
    public static final int TYPE_TEACHER_READ = 2;

    int id = 0;
    int userId=0;
    String createName="";
    String createTime="";
    String title="";
    String description="";
    String linkurl="";
    String picurl="";
    int status = -1;//状态(0-待审核|1-已审核，2-审核未通过)
    String statusName="";//状态文本
    int totalreachnum=0;//总达到数
    int isreadnum=0;//已读数
    int ispraise=0;//点赞 0未赞 1已赞
    int isread=0;//阅读状态 0未读 1已读
    int praisenum=0;//点赞数
    int type=0;//类型


    int columnId=0;//所属栏目id
    int isNotice=0;//是否公告，0不是 1 是公告
    String contentfileurl;
    int unRead=0;
    int unReadCard=0;

    int pushToStd=0;
    int pushToParent=0;
    int parentConfirm=0;
    int pushToTeacher=0;
    int teacherConfirm=0;

    int confirmnum=0;
    int isconfirm=0;
    String checkremark;//审核栏内容
    String reback;//打回语内容


    String confirmpic;

    List<ImageResBean> extraResList=new ArrayList<>();//附加图
    ArrayList<AuditorBean> checkuserlist=new ArrayList<>();//审核人
    ArrayList<StaffInfo> studentgroup=new ArrayList<>();//班级分组
    ArrayList<StaffInfo> studentlist=new ArrayList<>();//阅读班级学生
    ArrayList<StaffInfo> studentgroupcard=new ArrayList<>();//证件卡-班级分组
    ArrayList<StaffInfo> studentlistcard=new ArrayList<>();//证件卡-学生列表

    ArrayList<StaffInfo> teacherlist=new ArrayList<>();//阅读名单和控制范围 教师列表

    List<TeacherNotifyClassBean> classBeans=new ArrayList<>();
    List<TeacherNotifyClassBean> classBeansCard=new ArrayList<>();


    public PublishContentBean(JSONObject json){
        id = json.optInt("id");
        userId = json.optInt("userId");
        createName = json.optString("createName");
        createTime = json.optString("createTime");
        title = json.optString("title");
        description = json.optString("description");
        linkurl = json.optString("linkurl");
        picurl = json.optString("picurl");
        // status defaults to -1 only with the no-argument constructor; here a missing key stores
        // 0, the same value as pending review.
        status = json.optInt("status");
        statusName = json.optString("statusName");
        totalreachnum = json.optInt("totalreachnum");
        isreadnum = json.optInt("isreadnum");
        ispraise = json.optInt("ispraise");
        praisenum = json.optInt("praisenum");
        isread = json.optInt("isread");

        type = json.optInt("type");
        columnId = json.optInt("columnId");

        pushToParent=json.optInt("pushToParent");
        // Field and JSON key differ here: pushToStd comes from the key pushToStudent.
        pushToStd=json.optInt("pushToStudent");
        parentConfirm=json.optInt("parentConfirm");

        pushToTeacher=json.optInt("pushToTeacher");
        teacherConfirm=json.optInt("teacherConfirm");

        contentfileurl=json.optString("contentfileurl");
        confirmnum=json.optInt("confirmnum");
        isconfirm=json.optInt("isconfirm");
        confirmpic=json.optString("confirmpic");
        checkremark=json.optString("checkremark");
        reback=json.optString("reback");
        isNotice=json.optInt("isNotice");

        JSONArray extraResArray=json.optJSONArray("extraResList");
        // optJSONArray returns null for a missing or non-array key; each block is then skipped and
        // its list stays empty.
        if(extraResArray!=null && extraResArray.length()>0){
            for(int i=0;i<extraResArray.length();i++){
                ImageResBean bean=new ImageResBean(extraResArray.optJSONObject(i));
                extraResList.add(bean);
            }
        }
        JSONArray auditorArray=json.optJSONArray("checkuserlist");
        if(auditorArray!=null && auditorArray.length()>0){
            for(int i=0;i<auditorArray.length();i++){
                AuditorBean bean=new AuditorBean(auditorArray.optJSONObject(i),0);
                checkuserlist.add(bean);
            }
        }
        JSONArray groupArray=json.optJSONArray("studentgroup");
        if(groupArray!=null && groupArray.length()>0){
            for(int i=0;i<groupArray.length();i++){
                StaffInfo staffInfo=new StaffInfo(groupArray.optJSONObject(i));
                studentgroup.add(staffInfo);
                TeacherNotifyClassBean bean=new TeacherNotifyClassBean(staffInfo);
                // Each group adds its whole studentLists size to unRead, whereas the student and
                // teacher blocks below add only entries whose isRead is 0. Groups with no students
                // add 0 and are left out of classBeans.
                unRead +=bean.studentLists.size();
                if(bean.studentLists.size()>0){
                    classBeans.add(bean);
                }
            }
        }

        // Same handling as studentgroup, but it fills studentgroupcard, classBeansCard and
        // unReadCard.
        JSONArray pushToStudentGroupIdsArray=json.optJSONArray("pushToStudentGroupIds");
        if(pushToStudentGroupIdsArray!=null && pushToStudentGroupIdsArray.length()>0){
            for(int i=0;i<pushToStudentGroupIdsArray.length();i++){
                StaffInfo staffInfo=new StaffInfo(pushToStudentGroupIdsArray.optJSONObject(i));
                studentgroupcard.add(staffInfo);
                TeacherNotifyClassBean bean=new TeacherNotifyClassBean(staffInfo);
                unReadCard+=bean.studentLists.size();
                if(bean.studentLists.size()>0){
                    classBeansCard.add(bean);
                }
            }
        }

        JSONArray studentArray=json.optJSONArray("studentlist");
        if(studentArray!=null && studentArray.length()>0){
            // Students are bucketed by groupId, so each class becomes one TeacherNotifyClassBean,
            // and the first student in a bucket supplies the group id and class name. Example:
            // students in groups 3, 3 and 5 give two beans, holding two students and one student.
            Map<Integer, List<StaffInfo>> map=new HashMap<>();
            for(int i=0;i<studentArray.length();i++){
                StaffInfo bean=new StaffInfo(studentArray.optJSONObject(i));
                if(bean.isRead==0){
                    unRead++;
                }
                studentlist.add(bean);
                if(!map.containsKey(bean.groupId)){
                    List<StaffInfo> staffInfos=new ArrayList<>();
                    staffInfos.add(bean);
                    map.put(bean.groupId,staffInfos);
                }else {
                    map.get(bean.groupId).add(bean);
                }
            }

            // HashMap iteration has no defined order, so these groups are appended to classBeans
            // in no fixed order after any studentgroup entries.
            for (Map.Entry<Integer,List<StaffInfo>> entry : map.entrySet()) {
                TeacherNotifyClassBean notifyClassBean=new TeacherNotifyClassBean(entry.getValue().get(0).groupId,entry.getValue().get(0).classname,entry.getValue());
                if(notifyClassBean.studentLists.size()>0){
                    classBeans.add(notifyClassBean);
                }
            }
        }

        JSONArray teacherArray=json.optJSONArray("teacherlist");
        if(teacherArray!=null && teacherArray.length()>0){

            for(int i=0;i<teacherArray.length();i++){
                StaffInfo bean=new StaffInfo(teacherArray.optJSONObject(i));
                if(bean.isRead==0){
                    unRead++;
                }
                teacherlist.add(bean);
            }

            // All teachers form one group, placed at index 0 ahead of every class group.
            TeacherNotifyClassBean notifyClassBean=new TeacherNotifyClassBean(teacherlist);
            if(notifyClassBean.studentLists.size()>0){
                classBeans.add(0,notifyClassBean);
            }
        }


    }

    /**
     * Leaves every field at its declared default, for example status -1 and empty lists.
     */
    public PublishContentBean() {

    }

    /**
     * Converts createTime from the TimeUtils FORMAT_yyyy_MM_dd_HH_mm_ss layout to
     * FORMAT_yyyy_MM_dd_HH_mm; the adapter shows the result as the item's date.
     */
    public String getShowTime(){

        return TimeUtils.convertDate(createTime,TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss,TimeUtils.FORMAT_yyyy_MM_dd_HH_mm);

    }

}
