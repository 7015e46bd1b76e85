/*
 * Backs a teacher's main screen: it keeps a flat list of classes and grade nodes for every school,
 * the category tabs, and the flows for dismissing classes after school. Loading runs in order:
 * clearGroupList seeds the set of pending schools, addGroupList is called once per school until it
 * returns true, then addPrivilegeGroupList and updateCourseAndHeadTeacher mark grades, privileges
 * and taught classes on the shared beans. Menu handlers set isPrepareAfterSchool and then call
 * doAfterSchool, which either confirms a single class or opens AfterSchoolSelDialog. After a
 * successful dismissal, getClassOutData refreshes class status and updateData rebuilds the dialog.
 * Every per-school filter reads schoolList._current.
 */
package com.evtator.smartcampus.mainui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.Html
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.evtator.common.BaseActivity
import com.evtator.edurelease.R
import com.evtator.inforelease.InfoReleaseApplication
import com.evtator.inforelease.net.Net.ErrorListener
import com.evtator.inforelease.net.Net.StringListener
import com.evtator.inforelease.net.NetKtx
import com.evtator.inforelease.plan.create.GroupInfo
import com.evtator.inforelease.util.PLog
import com.evtator.inforelease.util.ToastUtils
import com.evtator.inforelease.widget.CommonSimpleHintDialog
import com.evtator.smartcampus.bean.SchoolBean
import com.evtator.smartcampus.network.SmartCampusUrlUtils
import com.evtator.smartcampus.student.StudentListActivity
import com.evtator.smartcampus.utils.GlobalWXData
import com.evtator.smartcampus.view.CommonSimpleDialog
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.Serializable

import org.apache.http.NameValuePair

/**
 * The activity is used for dialogs, string lookups, starting activities and the count progress
 * dialog.
 */
class TeacherMainViewModel(val context: BaseActivity) {
    /**
     * Its _current school is the one that doAfterSchool, showClassSelDialog, updateData and
     * getClassOutData filter by.
     */
    val schoolList = SchoolList(context)
    /**
     * Set by onAfterClassMenuItemClick before doAfterSchool runs, and left set afterwards. Later
     * dialog callbacks therefore use the value from the most recent menu choice, both for the
     * message text and for the request URL.
     */
    var isPrepareAfterSchool = false
    /**
     * When true, doAfterSchool always opens the selection dialog whatever the class count, and the
     * dialog also lists grade nodes with their classes.
     */
    var hasAfterSchoolPrivilege = false
    /**
     * Default tabs, looked up by rowId in findCategoryByID; findCategoryByOrder inserts further
     * entries into this same list.
     */
    val allCategoryBeans = mutableListOf<CategoryBean>(
            CategoryBean(1, "#53a8fa", "互动课堂", false),
            CategoryBean(2, "#f65613", "综合评价", false),
            CategoryBean(3, "#54d236", "家校通", false),
            CategoryBean(4, "#29cdc6", "校务通", false),
            CategoryBean(999, "#f2f2f2", "", false)
        )
    /**
     * Filled by addGroupList across all schools and emptied by clearGroupList. Beans are changed
     * in place later: hasChild, hasCourse, lastStatus, lastTime, isExpanded and isChecked.
     */
    private val allClassList = mutableListOf<AfterSchoolClassBean>()           // 所有班级
    // 仍在等待班级数据的学校ID
    private val needDataSchools = mutableSetOf<String>()


    /**
     * Recomputed on each read and not limited to the current school.
     */
    val allTeachClassList: List<AfterSchoolClassBean> get() {
        return allClassList.filter { clazz ->
            clazz.hasCourse == true
        }
    }

    /**
     * Compares classId as a string and returns the first match in insertion order, or null when
     * nothing matches.
     */
    fun getClassById(gid: String): AfterSchoolClassBean? {
        return allClassList.find { info ->
            info.classId == gid
        }
    }


    /**
     * Returns true only for the four handled ids. The two dismissal items differ only in the flag
     * they set before calling doAfterSchool.
     */
    fun onAfterClassMenuItemClick(item: MenuItem) : Boolean {
        when (item.itemId) {
            R.id.on_duty_management -> {
                doOnDutyManagement()
                return true
            }
            R.id.do_after_school -> {
                isPrepareAfterSchool = false
                doAfterSchool()
                return true
            }
            R.id.prepare_after_school -> {
                isPrepareAfterSchool = true
                doAfterSchool()
                return true
            }
            R.id.stay_after_school -> {
                doStayAfterSchool()
                return true
            }
        }

        return false
    }

    /**
     * Returns true for the two handled ids and false for any other item.
     */
    fun onCustomerSupportMenuItemClick(item: MenuItem) : Boolean {
        when (item.itemId) {
            R.id.online_support -> {
                startOnlineSupport()
                return true
            }
            R.id.operation_manual -> {
                startHelp()
                return true;
            }
        }

        return false
    }


    /**
     * A support level of zero or less leads to the not-installed hint. A positive level must also
     * reach the fixed threshold before the customer-service request is sent; below it, a different
     * hint is shown.
     */
    private fun startOnlineSupport() {
        val api = WXAPIFactory.createWXAPI(context, GlobalWXData.WX_APP_ID)
        if (api.wxAppSupportAPI <= 0) {
            showHintDialog("微信未安装,不能使用客服功能！")
        } else {
            // 微信版本需支持拉起客服会话
            if (api.wxAppSupportAPI >= 671090490) {
                // The request carries only the corp id and URL from GlobalWXData.
                val req = WXOpenCustomerServiceChat.Req()
                req.corpId = GlobalWXData.WX_CORP_ID // 企业ID
                req.url = GlobalWXData.WX_CUSTOMER_SERVICE_URL  // 客服URL
                api.sendReq(req)
            } else {
                showHintDialog("当前版本微信不支持拉起客服会话！")
            }
        }
    }

    /**
     * One-button hint; the click listener adds no action of its own.
     */
    private fun showHintDialog(hintStr : String){
        val dialog = CommonSimpleHintDialog(context, hintStr, "确定", View.OnClickListener {
        })
        dialog.show()
    }

    /**
     * Hands the fixed help address to whatever app handles ACTION_VIEW.
     */
    private fun startHelp() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/jsb/index.htm"))
        context.startActivity(intent)
    }

    /**
     * Reuses StudentListActivity, passing the app-type extra as 36.
     */
    private fun doOnDutyManagement() {
        val intent = Intent(context, StudentListActivity::class.java)
        intent.putExtra("student_app_type", 36);
        context.startActivity(intent)
    }


    /**
     * Matches each returned groupId to classId parsed as an Int. For example, classId "105"
     * receives the status and time of the entry with groupId 105. Entries with no matching class
     * are skipped, and only the first matching bean is updated.
     */
    private fun updateClassOutData(bean: ClientSchoolClassOutQueryBean) {
        for (clazz in bean.datas) {
            val groupBean = allClassList.find { info ->
                info.classId.toInt() == clazz.groupId
            }
            if (groupBean != null) {
                groupBean.lastStatus = clazz.status
                groupBean.lastTime = clazz.time
            }
        }
    }

    /**
     * Asynchronous and limited to the current school. If the response cannot be parsed, the error
     * is logged and allClassList keeps its old status values.
     */
    fun getClassOutData() {
        val qd = SmartCampusUrlUtils.postSchoolClassOutQuery(schoolList._current.id)
        NetKtx.getString(qd, StringListener { response ->
            val bean = GsonUtils.fromJson<ClientSchoolClassOutQueryBean>(response, ClientSchoolClassOutQueryBean::class.java)
            if (bean == null) {
                PLog.e("parse result error.")
                return@StringListener
            }

            updateClassOutData(bean)
        }, ErrorListener { error ->
            PLog.e(error)
        })

    }


    /**
     * Keeps only the current school's taught classes whose eduCatalog is 15, 13 or 16. For
     * example, taught classes with catalogs 13 and 14 pass only the first one. The activity is
     * started even when the list is empty.
     */
    private fun doStayAfterSchool() {
        val beans = ArrayList<AfterSchoolClassBean>()

        val classBeans = allClassList.filter { bean ->
            bean.hasCourse == true && bean.schoolId == schoolList._current.id
        }
        for (c in classBeans) {
            if (c.eduCatalog != 15
                    && c.eduCatalog != 13
                    && c.eduCatalog != 16) {
                continue
            }

            beans.add(c)
        }
        val intent = Intent(context, StayAfterSchoolActivity::class.java)
        intent.putExtra("classBeans", beans as Serializable)
        context.startActivity(intent)
    }

    /**
     * Without the privilege the choice depends on the count: zero shows a toast, one asks for
     * confirmation directly, and more than one opens the selection dialog. This count applies no
     * eduCatalog filter.
     */
    private fun doAfterSchool() {
        //获取当前学校的授课班级
        val classBeans = allClassList.filter { bean ->
            bean.hasCourse == true && bean.schoolId == schoolList._current.id
        }

        // The count is taken before the privilege check but is only used when there is no
        // privilege.
        val count = classBeans.size
        //如果有班级放学权限
        if (hasAfterSchoolPrivilege) {
            showClassSelDialog()
            return
        }

        if (count == 0) { //还没有设置并且没有权限
            ToastUtils.showShortToast(R.string.head_class_teacher_caution)
        } else if (count == 1) {
            //直接询问是否放学

            val classBean = classBeans[0]
            // The message is the class name followed by either the prepare string or the
            // dismiss-now string.
            var showStr = StringUtils.getString(if (isPrepareAfterSchool) R.string.ready_to_after_school else R.string.do_after_school_now)
            showStr = classBean.className + showStr

            var dialog = CommonSimpleDialog(context, "确认" +showStr + "？", "取消", "确定") {
                // The single class goes through the URL builder rather than the POST builder used
                // by the multi-class path.
                var url = SmartCampusUrlUtils.getSchoolClassOut(classBeans[0].classId, isPrepareAfterSchool);
                // Both the success and the error listener hide this progress dialog again.
                context.showCountProgressDialog()
                NetKtx.getRequest(url, null, stringListener = StringListener {
                    ToastUtils.showShortToast(R.string.after_school_success)
                    context.hideCountProgressDialog()
                }, errorListener = ErrorListener {
                    ToastUtils.showShortToast(context.getString(R.string.after_school_fail).toString() + it)
                    context.hideCountProgressDialog()
                })
            }
            dialog.show()
        } else {
            showClassSelDialog()
        }
    }


    /**
     * Builds a flat list that the dialog shows as a tree. The list starts with an optional "course
     * class" header followed by new beans made from the taught classes, with gradeId "0" and the
     * header's name. With the privilege, each grade node and its eligible classes follow, so a
     * taught class appears twice.
     */
    private fun showClassSelDialog() {
        val names = ArrayList<String>()
        val expandStatusData = ArrayList<Boolean>()
        val allClassBeans = ArrayList<AfterSchoolClassBean>()
        val schoolId = schoolList._current.id
        val tmpBeans = ArrayList<AfterSchoolClassBean>()
        val courseClassGradeName = context.getString(R.string.tma_course_class)
        val schoolClazzList = allClassList.filter { info ->
            info.schoolId == schoolId
        }
        //增加年级节点，成为三级结构
        var noPrivilegeDefaultCount = 0; 
        for (info in schoolClazzList) {
            // hasChild is set in addPrivilegeGroupList, so grades load here only after that call.
            if (info.isGrade && info.hasChild) {
                var childCount = 0;
                // Added before its children are known, and removed at the next check if none
                // qualify.
                tmpBeans.add(info)
                for (sub in schoolClazzList) {
                    // Scans the whole school list once per grade, so the cost grows with grades
                    // times classes.
                    if (sub.isGrade == false && sub.gradeId == info.gradeId && (sub.eduCatalog == 15
                            || sub.eduCatalog == 13
                            || sub.eduCatalog == 16)) {
                        if (sub.hasCourse) {
                            // New beans placed under the header; the grade node loop still adds
                            // the original sub to tmpBeans below.
                            val bean = AfterSchoolClassBean(sub)
                            bean.gradeId = "0";
                            bean.gradeName = courseClassGradeName;
                            allClassBeans.add(bean)
                        }
                        tmpBeans.add(sub)
                        childCount ++;
                    }
                }
                if (childCount == 0) {
                    // Drops a grade with no eligible classes so that an empty node is never shown.
                    tmpBeans.remove(info); 
                } else {
                    noPrivilegeDefaultCount++;
                }
            }
        }
        //添加一个任课班级节点
        if (allClassBeans.size > 0) {
            // Inserted at index 0 so the header comes before its classes.
            allClassBeans.add(0, AfterSchoolClassBean(courseClassGradeName, "0", true, false, schoolId, 14))
            noPrivilegeDefaultCount++;
        }
        // Without the privilege, tmpBeans is discarded and only the header group is shown, fully
        // expanded.
        if (hasAfterSchoolPrivilege) {
            //拥有放学权限
            allClassBeans.addAll(tmpBeans);

            // Expands everything only when exactly one group exists; otherwise everything starts
            // collapsed.
            if (noPrivilegeDefaultCount == 1) {
                for (bean in allClassBeans) {
                    bean.isExpanded = true;
                }
            } else {
                for (bean in allClassBeans) {
                    bean.isExpanded = false;
                }
            }
        } else {
            for (bean in allClassBeans) {
                bean.isExpanded = true;
            }
        }

        // names and expandStatusData run parallel to allClassBeans by index. The click handler
        // reads expandStatusData back as each item's checked state.
        for (bean in allClassBeans) {
            names.add(bean.className)
            expandStatusData.add(false)
        }
        // Uses the same wording choice as doAfterSchool for the dialog title and button.
        var showStrParam = context.getString(if (isPrepareAfterSchool) R.string.ready_to_after_school else R.string.do_after_school_now)
        for (b in allClassBeans) {
            PLog.e("Data--1--- " + b.toString())
        }
        for (b in expandStatusData) {
            PLog.e("Data--2--- " + b.toString())
        }
        for (b in names) {
            PLog.e("Data--3--- " + b.toString())
        }
        //创建对话框
        val dialog = AfterSchoolSelDialog(context, names, expandStatusData, allClassBeans,
                "选择" + showStrParam + "班级", "确认"+showStrParam)

        //设置对话框单击监听事件
        dialog.setClickListener { view, selectItem ->
            if (dialog.selectedNum == 0) {
                // Nothing selected, so no request is sent.
                ToastUtils.showShortToast(R.string.no_class_after_school_caution)
                return@setClickListener
            }

            // Filled from one of two sources, depending on whether the dialog reported a
            // selection.
            var idStr = ""
            // When the dialog passes no selection, the checked flags are copied from
            // expandStatusData by index before ids are collected.
            if (selectItem.isEmpty()) { //搜索结果中没有被选中的班级
                for (i in 0 until allClassBeans.size) {
                    val item = allClassBeans[i]
                    item.isChecked = expandStatusData[i]
                }
                idStr = getClassIdStr(allClassBeans)
            } else {
                // Otherwise the reported selection is used as-is, joined by commas.
                idStr = selectItem.joinToString(",")
            }

            PLog.i("idStr==  $idStr ")

            // Splitting "1,2,3,4,5,6" gives 6, which is more than 5, so the count dialog is shown
            // first. An empty idStr splits into one empty element, so it falls through to the
            // length check and sends nothing.
            val idArray = idStr.split(",")
            // Large selections need a second confirmation that shows the count.
            if (idArray.size > 5) {
                PLog.e("idArray.size==  " + idArray.size)
                showDismissClassDialogSimple(idArray.size, context) {
                    // Same request and callbacks as the path for five or fewer classes; it only
                    // runs after confirmation.
                    val qd: Pair<String, List<NameValuePair>> = SmartCampusUrlUtils.postSchoolClassOut(idStr, isPrepareAfterSchool)
                    context.showCountProgressDialog()
                    NetKtx.getRequest(qd, stringListener = StringListener { response ->
                        getClassOutData()

                        // The selection is cleared at once; the toast, the progress hide and the
                        // rebuild run later.
                        dialog.clearSelected()
                        // Runs 1000 ms later on the handler's thread. The getClassOutData call
                        // above is not awaited, so the rebuild may run before or after its
                        // response.
                        handler.postDelayed({
                            ToastUtils.showShortToast(R.string.after_school_success)
                            context.hideCountProgressDialog()
                            updateData(dialog)
                        }, 1000)
                    }, errorListener = ErrorListener { error ->
                        ToastUtils.showShortToast(context.getString(R.string.after_school_fail) + error)
                        context.hideCountProgressDialog()
                    })
                }
            } else if (idStr.length > 0) {
                // Five or fewer ids: the request is sent without a second confirmation.
                val qd: Pair<String, List<NameValuePair>> = SmartCampusUrlUtils.postSchoolClassOut(idStr, isPrepareAfterSchool)
                context.showCountProgressDialog()
                NetKtx.getRequest(qd, stringListener = StringListener { response ->
                    getClassOutData()

                    dialog.clearSelected()
                    handler.postDelayed({
                        ToastUtils.showShortToast(R.string.after_school_success)
                        context.hideCountProgressDialog()
                        updateData(dialog)
                    }, 1000)
                }, errorListener = ErrorListener { error ->
                    ToastUtils.showShortToast(context.getString(R.string.after_school_fail) + error)
                    context.hideCountProgressDialog()
                })
            }
        }

        //搜索框点击监听
        dialog.setSearchClickListener { view ->
            context.hideKeyboard(dialog.editText)
        }

        //点击清空键调用方法
        dialog.setClearClickListener { view ->
            context.hideKeyboard(dialog.editText)
            // Hides the keyboard and then clears the dialog's search results.
            dialog.clearSearchData()
        }
        // Listeners are attached before show, so they are in place on first display.
        dialog.show()
    }


    /**
     * The context parameter shadows the class property, so any Context can host the dialog.
     * Confirm runs onConfirm and then dismisses; cancel only dismisses.
     */
    @SuppressLint("NewApi")
    fun showDismissClassDialogSimple(count: Int, context: Context, onConfirm: () -> Unit) {
        // The class count is shown in red and bold through legacy HTML; FROM_HTML_MODE_LEGACY
        // needs API 24, so older versions use the one-argument form.
        val style = "<font color='red'><big><b>" + count + "</b></big></font>"
        // Only the count is formatted; the text around it is plain.
        val sb = "是否同时给以上" + style + "个班操作放学？"
        AlertDialog.Builder(context)
                .setMessage(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(sb, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(sb))
                .setPositiveButton("确认") { dialog, which ->
                    onConfirm()
                    // onConfirm runs first, so the request starts before the dialog closes.
                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, which ->
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Declared inside the class, so it can only be called where this view model is in scope. It
     * hides the keyboard attached to the given view's window.
     */
    fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Builds the same list as showClassSelDialog but first resets isExpanded and isChecked on
     * every bean of the current school. It then hands the list and an expanded flag to the dialog
     * instead of names and status arrays.
     */
    fun updateData(dialog : AfterSchoolSelDialog) {
        val allClassBeans = ArrayList<AfterSchoolClassBean>()
        val schoolId = schoolList._current.id
        val tmpBeans = ArrayList<AfterSchoolClassBean>()
        val courseClassGradeName = context.getString(R.string.tma_course_class)
        val schoolClazzList = allClassList.filter { info ->
            info.schoolId == schoolId
        }
        //增加年级节点，成为三级结构
        var noPrivilegeDefaultCount = 0; 
        for (info in schoolClazzList) {
            // Clears state left on the shared beans by the previous dialog round.
            info.isExpanded = false
            info.isChecked = false
            if (info.isGrade && info.hasChild) {
                var childCount = 0;
                tmpBeans.add(info)
                for (sub in schoolClazzList) {
                    if (sub.isGrade == false && sub.gradeId == info.gradeId && (sub.eduCatalog == 15
                            || sub.eduCatalog == 13
                            || sub.eduCatalog == 16)) {
                        if (sub.hasCourse) {
                            val bean = AfterSchoolClassBean(sub)
                            bean.gradeId = "0";
                            bean.gradeName = courseClassGradeName;
                            allClassBeans.add(bean)
                        }
                        tmpBeans.add(sub)
                        childCount ++;
                    }
                }
                if (childCount == 0) {
                    tmpBeans.remove(info); 
                } else {
                    noPrivilegeDefaultCount++;
                }
            }
        }
        //添加一个任课班级节点
        if (allClassBeans.size > 0) {
            allClassBeans.add(0, AfterSchoolClassBean(courseClassGradeName, "0", true, false, schoolId, 14))
            noPrivilegeDefaultCount++;
        }
        // True exactly when every item was set to expanded, which lets the dialog know its default
        // state.
        val hasDefaultExpanded = if (hasAfterSchoolPrivilege) {
            //拥有放学权限
            allClassBeans.addAll(tmpBeans);

            if (noPrivilegeDefaultCount == 1) {
                //只有一个分组时默认展开
                for (b in allClassBeans) {
                    b.isExpanded = true;
                }
                true
            } else {
                for (b in allClassBeans) {
                    b.isExpanded = false;
                }
                false
            }


        } else {
            for (b in allClassBeans) {
                b.isExpanded = true;
            }
            true
        }

        // The dialog receives new beans for the header group and the shared ones for grades.
        dialog.updateData(allClassBeans, hasDefaultExpanded)

    }


    /**
     * Collects checked non-grade ids and removes duplicates. For example, ids "12", "12" and "15"
     * become "12,15"; a taught class may be checked both under the header and under its grade.
     */
    private fun getClassIdStr(mData : List<AfterSchoolClassBean>): String {
        var idStr = mData
                .filter { item ->
                    item.isGrade == false && item.isChecked == true
                }
                .map {
                    item ->
                    item.classId
                }
                .distinct()
                .joinToString(",") { it }


        return idStr
    }

    /**
     * Same object as schoolList._current, not a copy made here.
     */
    fun getCurrentSchool() : SchoolBean {
        return schoolList._current
    }


    /**
     * Returns null when no school has that id.
     */
    private fun getSchoolById(schoolId: String?): SchoolBean? {
        return schoolList.allSchoolBeans.find { school ->
            school.id == schoolId
        }
    }



    /**
     * Must run before the addGroupList calls. If no school ids are present, the pending set stays
     * empty and every addGroupList call returns true without adding anything.
     */
    fun clearGroupList() {
        allClassList.clear()
        
        if (InfoReleaseApplication.authenobjData != null && InfoReleaseApplication.authenobjData.schoolIds != null) {
            for (s in InfoReleaseApplication.authenobjData.schoolIds) {
                needDataSchools.add(s)
            }
        }
    }

    /**
     * Returns true once no school is pending. Example: with A and B pending, A returns false, a
     * repeated A is ignored and returns false, then B returns true. Every node becomes an
     * AfterSchoolClassBean, but only leaf nodes go into the school's allGroups. The parent is
     * removed from the pending set even when no school matches it.
     */
    fun addGroupList(parent : String, groupList: List<GroupInfo>) : Boolean {
        if (needDataSchools.contains(parent) !=true) {
            return needDataSchools.isEmpty()
        }
        val school = getSchoolById(parent)
        school?.let {
            for (node in groupList) {
                PLog.d("node=%s, school=%s", node.name, school.name)
                if (node.isLeafNode()) {
                    school.allGroups.add(node)
                }

                val beanEx = AfterSchoolClassBean(node, school.id)
                allClassList.add(beanEx)
            }
        }
        needDataSchools.remove(parent)

        return needDataSchools.isEmpty()
    }

    /**
     * Must run after all schools have loaded. Grades are marked hasChild when any non-grade bean
     * shares their gradeId, with no school check. Groups whose id appears in groupList are then
     * flagged as privileged.
     */
    fun addPrivilegeGroupList(groupList: List<GroupInfo>) {
        for (clazz in allClassList) {
            if (clazz.isGrade == false) {
                continue
            }
            for (sub in allClassList) {
                if (sub.isGrade == false && sub.gradeId == clazz.gradeId) {
                    clazz.hasChild = true
                }
            }
        }


        // Every school is checked for every node, so one id can mark groups in several schools.
        for (node in groupList) {
            for (school in schoolList.allSchoolBeans) {
                val sameIdGroups = school.allGroups.filter { g -> g.id == node.id
                }
                if (!sameIdGroups.isEmpty()) {
                    for (n in sameIdGroups) {
                        PLog.i("设定权限班级 " + n.showName + " 父节点 " + n.parentName + " 学校 " + school.name)
                        n.isPrivilege = true
                    }
                }
            }
        }

        // Replaces each school's privilegeGroups with its flagged groups, so the list reflects
        // every flag set so far.
        for (school in schoolList.allSchoolBeans) {
            school.privilegeGroups =  school.allGroups.filter { node ->
                node.isPrivilege == true
            }
        }
    }


    /**
     * Marks taught classes first, then head-teacher classes. Head-teacher ids are strings, matched
     * against classId and against node.id as text. Flags are only ever set, never cleared. Returns
     * the Int ids of every class with hasCourse across all schools; for example, teaching [101]
     * and head teacher ["102"] return [101, 102] in list order.
     */
    fun updateCourseAndHeadTeacher(teachingClasses: IntArray?, headTeacherClasses: Array<String>?): List<Int> {
        val allSchool = schoolList.allSchoolBeans
        for (clazz in allClassList) {
            val groupId = clazz.classId.toInt()
            if (teachingClasses != null && teachingClasses.contains(groupId)) {
                PLog.i("任课班级 %s %s", clazz.className, clazz.gradeName)
                clazz.hasCourse = true
            }
            if (clazz.hasCourse == true) {
                continue;
            }

            if (headTeacherClasses != null && headTeacherClasses.contains(clazz.classId)) {
                PLog.i("班主任班级视为任课班级 %s %s", clazz.className, clazz.gradeName)
                clazz.hasCourse = true
            }
        }



        for (school in allSchool) {
            for (node in school.allGroups) {
                if (teachingClasses != null && teachingClasses.contains(node.id)) {
                    node.isCourse = true
                }
                if (node.isCourse == true) {
                    continue;
                }

                if (headTeacherClasses != null && headTeacherClasses.contains(node.id.toString())) {
                    node.isCourse = true
                }
            }
            // Requires isPrivilege as well, so addPrivilegeGroupList must have run for any course
            // group to appear here.
            school.courseGroups = school.allGroups.filter { node ->
                node.isCourse == true && node.isPrivilege == true
            }
            school.hasMyClass = school.courseGroups.isNotEmpty()
        }

        return allClassList.filter { clazz->
            clazz.hasCourse == true
        }.map { clazz ->
            clazz.classId.toInt()
        }
    }

    /**
     * Follows allSchoolBeans order, so index i lines up with getSchoolOptions2()[i].
     */
    fun getSchoolOptions1() : List<String>{
        return schoolList.allSchoolBeans.map { school ->
            school.name
        }
    }

    /**
     * Gives two entries, course classes then all classes, when hasMyClass is true, and otherwise
     * only the all-classes entry.
     */
    fun getSchoolOptions2() : List<List<String>> {
        val options = List<List<String>>(schoolList.allSchoolBeans.size, {
            if (schoolList.allSchoolBeans[it].hasMyClass)
                listOf(context.getString(R.string.tma_course_class), context.getString(R.string.tma_all_class))
            else
                listOf(context.getString(R.string.tma_all_class))
        })

        return options
    }

    /**
     * Delegates to SchoolList for the current school.
     */
    fun updateGroupInfo() {
        val school = schoolList._current
        schoolList.set_group_info(school)
    }

    /**
     * Index 1 is the all-classes entry, which exists only in the two-entry list. Without
     * hasMyClass the only valid index is 0.
     */
    fun getSchoolOptions2Index() : Int {
        val school = schoolList._current
        if (school.hasMyClass && school.useAllClass) {
            return 1
        }

        return 0
    }


    /**
     * First match by rowId, or null when nothing matches.
     */
    fun findCategoryByID(rowID: Int) : CategoryBean? {
        return allCategoryBeans.find { info ->
            info.rowId == rowID
        }
    }

    /*
        * 根据order返回category对象，不存在则创建。
        * @param {number} order 顺序
        */
    fun findCategoryByOrder(order: Int): CategoryBean {
        // Counts the categories with a smaller order, so the new one is inserted in ascending
        // position. For example, if the orders were 1, 2, 3, 4 and 999, order 5 gives index 4 and
        // is placed before 999.
        var index = 0
        for (category in allCategoryBeans) {
            if (category.order == order) {
                return category
            }

            //未创建的需要在适当位置插入
            if (category.order < order) {
                index++
            }
        }

        //创建tab标题。
        //创建一个categoryStub
        var category = CategoryBean(order)
        // A category created here stays in the list for later lookups.
        allCategoryBeans.add(index, category)

        return category
    }

    /**
     * Keeps the categories themselves and empties only their menus.
     */
    fun clearCategoryMenu() {
        for (category in allCategoryBeans) {
            category.menuBeans.clear()
        }
    }

    /**
     * The no-argument Handler posts to the looper of the thread that creates this object; the 1000
     * ms callbacks run there.
     */
    internal val handler = Handler()









}
