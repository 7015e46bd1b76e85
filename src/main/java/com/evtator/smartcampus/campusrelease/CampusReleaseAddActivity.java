/*
 * onCreate reads the columns and the release being edited, fills the form, then appends the
 * picture add tile and the null auditor cell so both sit after any edited items. Pickers answer
 * through onActivityResult, which replaces or extends the range, teacher, auditor and picture
 * lists and refreshes the range texts. publish checks the column and title, uploads pictures still
 * at fileId 0 and copies the returned ids back. submit then turns all the lists into id lists and
 * calls the add or edit request on CampusReleaseViewModel, whose callback sets RESULT_OK and
 * closes.
 */
package com.evtator.smartcampus.campusrelease;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtator.common.CommonCallBack;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.widget.EditPicAdapter;
import com.evtator.inforelease.widget.ImageResBean;
import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.NewUploadImgListener;
import com.evtator.smartcampus.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a release, or changes one ("publish_content"): its column (from "columnlist", the
 * chosen one marked isSel), title, link, pictures, the classes whose parents or students get it,
 * the teachers who get it, what the readers confirm, and the auditors when the column is audited.
 * RESULT_OK once the server has it.
 */
public class CampusReleaseAddActivity extends CustomTitleActivity {
    /**
     * Request codes tell onActivityResult which picker answered; teachers and auditors use the
     * same picker, so only these codes separate them.
     */
    private static final int REQUEST_PARENT_CLASS = 1;
    private static final int REQUEST_STUDENT_CLASS = 2;
    private static final int REQUEST_TEACHER = 3;
    private static final int REQUEST_AUDITOR = 4;
    private static final int REQUEST_PICTURE = 5;
    /** The file type of a release's pictures on the resource server, as its signatures. */
    private static final int FILE_TYPE = 314;

    /**
     * Shared with ColumnSelAdapter; the isSel flags mark the chosen column, at most one after a
     * tap.
     */
    private ArrayList<PublishColumnBean> mColumns;
    /**
     * Null for a new release; otherwise it decides the title text, the prefilled form and that
     * submit sends an edit.
     */
    private PublishContentBean mEditContent;
    private EditText mTitleEt;
    private EditText mLinkEt;
    /**
     * Sent untrimmed, unlike the title and link.
     */
    private EditText mRebackEt;
    private TextView mParentRangeTv;
    private TextView mStudentRangeTv;
    private TextView mTeacherRangeTv;
    private RadioGroup mParentConfirmRg;
    private RadioGroup mTeacherConfirmRg;
    private View mAuditorRl;
    private ColumnSelAdapter mColumnAdapter;
    private EditPicAdapter mFileAdapter;
    private AuditorSelAdapter mAuditorAdapter;
    /** The pictures, the add tile last. */
    private final List<ImageResBean> mFiles = new ArrayList<ImageResBean>();
    /** The auditors, null last for the add cell. */
    private final List<AuditorBean> mAuditors = new ArrayList<AuditorBean>();
    /**
     * Replaced by whatever the class picker returns; classes with isAll go out by group id, the
     * staffs by their own sid.
     */
    private ArrayList<CampusClassInfo> mParentClasses = new ArrayList<CampusClassInfo>();
    private ArrayList<StaffInfo> mParentStaffs = new ArrayList<StaffInfo>();
    private ArrayList<CampusClassInfo> mStudentClasses = new ArrayList<CampusClassInfo>();
    private ArrayList<StaffInfo> mStudentStaffs = new ArrayList<StaffInfo>();
    /**
     * Kept in step with mTeacherNames, the same index for the same teacher.
     */
    private final ArrayList<Integer> mTeacherIds = new ArrayList<Integer>();
    private final ArrayList<String> mTeacherNames = new ArrayList<String>();
    /**
     * Cover picture URL: from the parsed link page, from the edited release, or else the first
     * uploaded picture.
     */
    private String mPicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campusrelease_add);
        // A missing extra becomes an empty list so the adapter and the column loops still work.
        mColumns = getIntent().getParcelableArrayListExtra("columnlist");
        if (mColumns == null) {
            mColumns = new ArrayList<PublishColumnBean>();
        }
        mEditContent = (PublishContentBean) getIntent().getSerializableExtra("publish_content");
        initTitleBar(mEditContent == null ? "发布" : "修改");
        setTitleNextBtnClickListener("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        initView();
        // Edited pictures and auditors are added first, so the add tile and null cell appended
        // next stay last, which the pickers' inserts at size minus one rely on.
        if (mEditContent != null) {
            setEditData();
        }
        mFiles.add(ImageResBean.createAddBean());
        mAuditors.add(null);
        // Shows the range texts and the auditor section for the starting state.
        showRanges();
        showAuditors();
    }

    private void initView() {
        mTitleEt = (EditText) findViewById(R.id.title_et);
        mLinkEt = (EditText) findViewById(R.id.link_et);
        mRebackEt = (EditText) findViewById(R.id.reback_et);
        mParentRangeTv = (TextView) findViewById(R.id.parent_range_tv);
        mStudentRangeTv = (TextView) findViewById(R.id.student_range_tv);
        mTeacherRangeTv = (TextView) findViewById(R.id.teacher_range_tv);
        mParentConfirmRg = (RadioGroup) findViewById(R.id.parent_confirm_rg);
        mTeacherConfirmRg = (RadioGroup) findViewById(R.id.teacher_confirm_rg);
        mAuditorRl = findViewById(R.id.auditor_rl);

        NoScrollGridView columnGv = (NoScrollGridView) findViewById(R.id.column_gv);
        mColumnAdapter = new ColumnSelAdapter(this, mColumns);
        columnGv.setAdapter(mColumnAdapter);
        columnGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every other flag so only the tapped column is chosen; the auditor section
                // then follows that column.
                for (int i = 0; i < mColumns.size(); i++) {
                    mColumns.get(i).isSel = i == position;
                }
                mColumnAdapter.notifyDataSetChanged();
                showAuditors();
            }
        });

        // A link and no title yet: the title and picture come from the linked page.
        mLinkEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String link = mLinkEt.getText().toString().trim();
                // Runs only when focus leaves, a link is typed and the title is still empty; a
                // null result changes nothing.
                if (!hasFocus && !link.isEmpty() && mTitleEt.getText().toString().trim().isEmpty()) {
                    CampusReleaseViewModel.getSchoolPublishParsePageUrl(CampusReleaseAddActivity.this, link, new CommonCallBack() {
                        @Override
                        public void callback(Object obj) {
                            if (obj != null) {
                                PublishParsePageBean page = (PublishParsePageBean) obj;
                                // The parsed picture replaces any cover URL held so far.
                                mTitleEt.setText(page.title);
                                mPicUrl = page.picurl;
                            }
                        }
                    });
                }
            }
        });

        NoScrollGridView fileGv = (NoScrollGridView) findViewById(R.id.file_gv);
        mFileAdapter = new EditPicAdapter(this, mFiles);
        mFileAdapter.setDeleteEnable(true);
        mFileAdapter.setDeleteClickListener(new EditPicAdapter.DeleteClickListener() {
            @Override
            public void deleteClick(View view, int position) {
                // Removing by position shifts later tiles down; the add tile stays last.
                mFiles.remove(position);
                mFileAdapter.notifyDataSetChanged();
            }
        });
        fileGv.setAdapter(mFileAdapter);
        fileGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tile with fileId -1 opens the picker; tapping a picture does nothing.
                if (mFiles.get(position).fileId == -1) {
                    Intent intent = new Intent(CampusReleaseAddActivity.this, PictureAddActivity.class);
                    // Tells the picker how many pictures exist, leaving out the add tile: three
                    // pictures plus the tile pass 3.
                    intent.putExtra(PictureAddActivity.IMG_COUNT_INT_EXTRA, mFiles.size() - 1);
                    intent.putExtra(PictureAddActivity.FILE_TYPE_INT_EXTRA, FILE_TYPE);
                    startActivityForResult(intent, REQUEST_PICTURE);
                }
            }
        });

        NoScrollGridView auditorGv = (NoScrollGridView) findViewById(R.id.auditor_gv);
        mAuditorAdapter = new AuditorSelAdapter(this, mAuditors);
        mAuditorAdapter.setOnDelListener(new AuditorSelAdapter.OnDelListener() {
            @Override
            public void onDelListener(int position) {
                mAuditors.remove(position);
                mAuditorAdapter.notifyDataSetChanged();
            }
        });
        auditorGv.setAdapter(mAuditorAdapter);
        auditorGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null cell is the add cell; it opens the teacher picker to choose one
                // auditor.
                if (mAuditors.get(position) == null) {
                    startTeacherSelect(REQUEST_AUDITOR);
                }
            }
        });

        mParentRangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current choice so the class picker starts from it.
                startClassSelect(mParentClasses, mParentStaffs, REQUEST_PARENT_CLASS);
            }
        });
        mStudentRangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClassSelect(mStudentClasses, mStudentStaffs, REQUEST_STUDENT_CLASS);
            }
        });
        mTeacherRangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTeacherSelect(REQUEST_TEACHER);
            }
        });
    }

    /** The release being changed, as the form shows it. */
    private void setEditData() {
        mTitleEt.setText(mEditContent.title);
        // Empty and literal "null" values leave the fields blank.
        if (isSet(mEditContent.linkurl)) {
            mLinkEt.setText(mEditContent.linkurl);
        }
        if (isSet(mEditContent.reback)) {
            mRebackEt.setText(mEditContent.reback);
        }
        if (isSet(mEditContent.picurl)) {
            mPicUrl = mEditContent.picurl;
        }
        for (PublishColumnBean column : mColumns) {
            // Marks the release's column; if no id matches, none is chosen and publish will ask
            // for one.
            column.isSel = column.id == mEditContent.columnId;
        }
        mFiles.addAll(mEditContent.extraResList);
        // The studentgroup and studentlist lists fill the parent range; the card lists fill the
        // student range.
        addRange(mEditContent.studentgroup, mEditContent.studentlist, mParentClasses, mParentStaffs);
        addRange(mEditContent.studentgroupcard, mEditContent.studentlistcard, mStudentClasses, mStudentStaffs);
        // Teacher ids and names are added pairwise so their indexes stay aligned.
        for (StaffInfo teacher : mEditContent.teacherlist) {
            mTeacherIds.add(teacher.sid);
            mTeacherNames.add(teacher.name);
        }
        mAuditors.addAll(mEditContent.checkuserlist);
        ((RadioButton) mParentConfirmRg.getChildAt(mEditContent.parentConfirm)).setChecked(true);
        ((RadioButton) mTeacherConfirmRg.getChildAt(mEditContent.teacherConfirm)).setChecked(true);
    }

    private static boolean isSet(String value) {
        // isSet("null") is false, as are null and an empty string.
        return value != null && !value.isEmpty() && !value.equals("null");
    }

    /** Whole classes from the release's class groups, and the classes of its single readers. */
    private static void addRange(List<StaffInfo> groups, List<StaffInfo> persons, List<CampusClassInfo> classes, List<StaffInfo> staffs) {
        // Each group is a whole class: isAll is true and selNum is empty, so its name shows
        // without a count.
        for (StaffInfo group : groups) {
            classes.add(new CampusClassInfo(group.groupId, group.classname, "", true));
        }
        for (StaffInfo person : persons) {
            // Every person is kept in staffs, even one whose class is also a whole group, so
            // submit sends that person's sid as well.
            staffs.add(person);
            CampusClassInfo classInfo = null;
            // Finds the person's class by groupId; with several matches the last one wins.
            for (CampusClassInfo info : classes) {
                if (info.groupId == person.groupId) {
                    classInfo = info;
                }
            }
            if (classInfo == null) {
                // A class seen only through single readers is added as partly chosen.
                classInfo = new CampusClassInfo(person.groupId, person.classname, "", false);
                classes.add(classInfo);
            }
            // A partly chosen class shows how many listed persons share its groupId: three persons
            // of group 7 give "(3人)", recounted for each of them with the same result.
            if (!classInfo.isAll) {
                int count = 0;
                for (StaffInfo staff : persons) {
                    if (staff.groupId == person.groupId) {
                        count++;
                    }
                }
                classInfo.selNum = "(" + count + "人)";
            }
        }
    }

    private void startClassSelect(ArrayList<CampusClassInfo> classes, ArrayList<StaffInfo> staffs, int requestCode) {
        Intent intent = new Intent(this, CampusReleaseSelectClassActicity.class);
        intent.putExtra(CampuserBundleKeyName.ACTION_CLASS_INFOS, classes);
        intent.putExtra(CampuserBundleKeyName.ACTION_STAFF_INFOS, staffs);
        // The picker's result replaces both lists for this range.
        startActivityForResult(intent, requestCode);
    }

    private void startTeacherSelect(int requestCode) {
        Intent intent = new Intent(this, CampusReleaseSelectTeacherActicity.class);
        // Single choice, so the picker returns one teacher's id, name and photo at once.
        intent.putExtra("is_radio", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the form untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PARENT_CLASS) {
            mParentClasses = (ArrayList<CampusClassInfo>) data.getSerializableExtra(CampuserBundleKeyName.ACTION_CLASS_INFOS);
            mParentStaffs = (ArrayList<StaffInfo>) data.getSerializableExtra(CampuserBundleKeyName.ACTION_STAFF_INFOS);
        } else if (requestCode == REQUEST_STUDENT_CLASS) {
            mStudentClasses = (ArrayList<CampusClassInfo>) data.getSerializableExtra(CampuserBundleKeyName.ACTION_CLASS_INFOS);
            mStudentStaffs = (ArrayList<StaffInfo>) data.getSerializableExtra(CampuserBundleKeyName.ACTION_STAFF_INFOS);
        } else if (requestCode == REQUEST_TEACHER) {
            // A missing id reads as 0; an id already listed is skipped so its name is not doubled.
            int teacherId = data.getIntExtra("teacher_id", 0);
            if (!mTeacherIds.contains(teacherId)) {
                mTeacherIds.add(teacherId);
                mTeacherNames.add(data.getStringExtra("teacher_name"));
            }
        } else if (requestCode == REQUEST_AUDITOR) {
            AuditorBean auditor = new AuditorBean();
            auditor.userId = data.getIntExtra("teacher_id", 0);
            auditor.userName = data.getStringExtra("teacher_name");
            auditor.imgurl = data.getStringExtra("teacher_photo");
            // Inserted before the trailing null add cell.
            mAuditors.add(mAuditors.size() - 1, auditor);
            mAuditorAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_PICTURE) {
            // Each returned path becomes a local picture placed before the add tile; publish
            // uploads those whose fileId is 0.
            ArrayList<String> paths = data.getStringArrayListExtra(PictureAddActivity.IMG_DATA_STRING_EXTRA);
            if (paths != null) {
                for (String path : paths) {
                    ImageResBean bean = new ImageResBean();
                    bean.content = path;
                    bean.setParam(path, true);
                    mFiles.add(mFiles.size() - 1, bean);
                }
                mFileAdapter.notifyDataSetChanged();
            }
        }
        // The range texts refresh after every accepted result, whatever the request.
        showRanges();
    }

    private void showRanges() {
        mParentRangeTv.setText(rangeText(mParentClasses));
        mStudentRangeTv.setText(rangeText(mStudentClasses));
        // With no teachers the prompt shows instead of names.
        mTeacherRangeTv.setText(mTeacherNames.isEmpty() ? "请选择" : join(mTeacherNames, "、"));
    }

    /** "一班、二班(3人)": the chosen classes, with the number of readers of those partly chosen. */
    static String rangeText(List<CampusClassInfo> classes) {
        // Null or empty shows the prompt 请选择.
        if (classes == null || classes.isEmpty()) {
            return "请选择";
        }
        List<String> names = new ArrayList<String>();
        for (CampusClassInfo info : classes) {
            // Whole classes have an empty selNum, so only partly chosen ones get a count.
            names.add(info.classname + info.selNum);
        }
        return join(names, "、");
    }

    private static String join(List<?> items, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // The separator goes before every item but the first: [12, 15] with "," gives "12,15";
            // an empty list gives an empty string.
            text.append(i == 0 ? "" : separator).append(items.get(i));
        }
        return text.toString();
    }

    /** The auditors are chosen only for a column whose releases are audited. */
    private void showAuditors() {
        PublishColumnBean column = getSelColumn();
        // Only needAudit 1 shows it; auditors chosen earlier stay in mAuditors, and submit sends
        // them even while the section is hidden.
        mAuditorRl.setVisibility(column != null && column.needAudit == 1 ? View.VISIBLE : View.GONE);
    }

    private PublishColumnBean getSelColumn() {
        // Returns the first flagged column, or null when none is chosen.
        for (PublishColumnBean column : mColumns) {
            if (column.isSel) {
                return column;
            }
        }
        return null;
    }

    /** Pictures not yet on the server go up first; then the release goes out. */
    private void publish() {
        // Column first, then title; either one missing stops with a toast and nothing is uploaded.
        if (getSelColumn() == null) {
            reportToast("请选择栏目");
            return;
        }
        if (mTitleEt.getText().toString().trim().isEmpty()) {
            reportToast("请输入标题");
            return;
        }
        final List<ImageResBean> localFiles = new ArrayList<ImageResBean>();
        List<String> paths = new ArrayList<String>();
        for (ImageResBean bean : mFiles) {
            // fileId 0 marks a picture not yet on the server; localFiles and paths keep the same
            // order so upload ids map back by index.
            if (bean.fileId == 0) {
                localFiles.add(bean);
                paths.add(bean.content);
            }
        }
        // With nothing to upload it goes straight to submit.
        if (paths.isEmpty()) {
            submit();
            return;
        }
        showProgressDialog();
        ImgUploadUtil.uploadImg(this, paths, new NewUploadImgListener() {
            @Override
            public void uploadImgSuccessListener(List<Integer> ids, List<String> urls) {
                hideProgressDialog();
                // Ids are copied by position up to the shorter list: two local pictures and ids
                // [81, 82] get 81 and 82; any left at 0 are dropped by submit.
                for (int i = 0; i < localFiles.size() && i < ids.size(); i++) {
                    localFiles.get(i).fileId = ids.get(i);
                }
                // The first uploaded URL becomes the cover only if no cover exists yet.
                if (mPicUrl == null && urls != null && !urls.isEmpty()) {
                    mPicUrl = urls.get(0);
                }
                submit();
            }

            @Override
            public void uploadImgErrorListener(String errorMsg) {
                hideProgressDialog();
                // On failure nothing is sent and the pictures stay at fileId 0, so the next
                // publish uploads them again.
                reportToast("上传图片失败:" + errorMsg);
            }
        }, null, FILE_TYPE);
    }

    private void submit() {
        List<Integer> fileIds = new ArrayList<Integer>();
        List<String> fileParams = new ArrayList<String>();
        for (ImageResBean bean : mFiles) {
            // Only uploaded pictures count: the add tile at -1 and anything still at 0 are left
            // out; each param is sent as param_name.
            if (bean.fileId > 0) {
                fileIds.add(bean.fileId);
                fileParams.add(bean.param + "_" + bean.name);
            }
        }
        List<Integer> parentGIds = new ArrayList<Integer>();
        List<Integer> parentSIds = new ArrayList<Integer>();
        List<Integer> studentGIds = new ArrayList<Integer>();
        List<Integer> studentSIds = new ArrayList<Integer>();
        splitRange(mParentClasses, mParentStaffs, parentGIds, parentSIds);
        splitRange(mStudentClasses, mStudentStaffs, studentGIds, studentSIds);
        List<Integer> checkUserIds = new ArrayList<Integer>();
        for (AuditorBean auditor : mAuditors) {
            // Skips the null add cell.
            if (auditor != null) {
                checkUserIds.add(auditor.userId);
            }
        }
        String link = mLinkEt.getText().toString().trim();
        // publish has already checked that a column is chosen before this runs.
        String columnId = String.valueOf(getSelColumn().id);
        int parentConfirm = confirmType(mParentConfirmRg);
        int teacherConfirm = confirmType(mTeacherConfirmRg);
        CommonCallBack done = new CommonCallBack() {
            @Override
            public void callback(Object obj) {
                // The callback's object is not read; any call of it counts as success.
                reportToast("发布成功");
                setResult(RESULT_OK);
                finish();
            }
        };
        // Each range flag is 1 when that range has entries; an empty link and an empty picture id
        // list go as null, while the params go as their joined string.
        if (mEditContent == null) {
            CampusReleaseViewModel.addNewSchoolPublishContent(this, link.isEmpty() ? null : link, mTitleEt.getText().toString().trim(), mPicUrl,
                    columnId, mParentClasses.isEmpty() ? 0 : 1, parentConfirm, mTeacherIds.isEmpty() ? 0 : 1, teacherConfirm,
                    mStudentClasses.isEmpty() ? 0 : 1, null, fileIds.isEmpty() ? null : join(fileIds, ","),
                    join(fileParams, ","), parentGIds, parentSIds, studentGIds, studentSIds, mTeacherIds, checkUserIds,
                    mRebackEt.getText().toString(), done);
        } else {
            // The same fields as a new release, with the edited release's id first.
            CampusReleaseViewModel.editNewSchoolPublishContent(this, String.valueOf(mEditContent.id), link.isEmpty() ? null : link,
                    mTitleEt.getText().toString().trim(), mPicUrl, columnId, mParentClasses.isEmpty() ? 0 : 1, parentConfirm,
                    mTeacherIds.isEmpty() ? 0 : 1, teacherConfirm, mStudentClasses.isEmpty() ? 0 : 1, null,
                    fileIds.isEmpty() ? null : join(fileIds, ","), join(fileParams, ","), parentGIds, parentSIds,
                    studentGIds, studentSIds, mTeacherIds, checkUserIds, mRebackEt.getText().toString(), done);
        }
    }

    /** Whole classes go by class id, the readers of a partly chosen class by their own ids. */
    private static void splitRange(List<CampusClassInfo> classes, List<StaffInfo> staffs, List<Integer> gIds, List<Integer> sIds) {
        // Whole classes give their group id; every staff gives a sid whatever the class: whole
        // class 5 and readers 21, 22 of class 7 give gIds [5] and sIds [21, 22].
        for (CampusClassInfo info : classes) {
            if (info.isAll) {
                gIds.add(info.groupId);
            }
        }
        for (StaffInfo staff : staffs) {
            sIds.add(staff.sid);
        }
    }

    /** 0 nothing to confirm, 1 "知晓", 2 a signature: the order of the choices. */
    private static int confirmType(RadioGroup group) {
        // With nothing checked the id is -1, the lookup finds no child, indexOfChild gives -1 and
        // the result is 0.
        int index = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
        return Math.max(index, 0);
    }
}
