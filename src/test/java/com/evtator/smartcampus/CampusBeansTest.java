/*
 * Unit checks for campus beans and small helpers, each built straight from JSON or from fields
 * without a screen around it. They cover student class names, uploaded file kinds, contact letter
 * order, the honor list's cursor, menu title aliases, saved common remarks and the repair picture
 * grid. Two checks touch static state, MenuType's titles and BadgeInfoUtil's custom flowers. The
 * first puts the default titles back at its end and the second clears the list before use, so test
 * order does not matter.
 */
package com.evtator.smartcampus;

import static org.junit.Assert.assertEquals;

import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.PinyinComparator;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.flower.BadgeInfo;
import com.evtator.smartcampus.flower.BadgeInfoUtil;
import com.evtator.smartcampus.flower.BadgeRemarkBean;
import com.evtator.smartcampus.flower.UploadFileBean;
import com.evtator.smartcampus.user.HonorListBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampusBeansTest {

    @Test
    public void studentClassNameFollowsTheCurrentGroup() throws Exception {
        // groupIds and classNameAlias are parallel comma lists: id 11 goes with 一年级1班 and 12 with
        // 二年级2班. empName carries spaces and imgUrl is JSON null.
        StudentBean bean = new StudentBean(new JSONObject("{\"sid\":7,\"empName\":\" 小明 \",\"groupId\":12,"
                + "\"groupIds\":\"11,12\",\"classNameAlias\":\"一年级1班,二年级2班\",\"className\":\"一年级1班\","
                + "\"birthday\":\"2015-06-01 00:00:00\",\"imgUrl\":null}"));
        assertEquals("小明", bean.empName);
        // The JSON has no sex key, which leaves sex at -1.
        assertEquals(-1, bean.sex);
        // JSON null becomes a Java null, not the text "null".
        assertEquals(null, bean.imgUrl);
        // groupId 12 is the second id in "11,12", so the second alias is picked.
        assertEquals("二年级2班", bean.getGroupClassName());
        // Only the date part of the birthday is kept.
        assertEquals("2015-06-01", bean.getDayBirthday());
        bean.groupId = 99;
        // An id that is not in groupIds falls back to className.
        assertEquals("一年级1班", bean.getGroupClassName());
    }

    @Test
    public void uploadedFilesReadTheirDurationAndVideoPreviewFromParams() throws Exception {
        UploadFileBean audio = new UploadFileBean(new JSONObject(
                "{\"fileId\":\"88\",\"type\":170,\"url\":\"http://x/a.mp3\",\"params\":\"audioDuration=12\"}"), 0);
        // Type 170 maps to fileType 2, and the number after audioDuration= in params becomes
        // audioLength.
        assertEquals(2, audio.fileType);
        assertEquals(12, audio.audioLength);
        UploadFileBean video = new UploadFileBean(new JSONObject(
                "{\"fileId\":\"89\",\"type\":169,\"url\":\"http://x/v.mp4\",\"params\":\"url=http://x/v.jpg\"}"), 0);
        // Type 169 maps to fileType 3, and for it params carries a url= pair that is read as the
        // video's preview image.
        assertEquals(3, video.fileType);
        assertEquals("http://x/v.jpg", video.videoImgUrl);
        // Type 167 maps to fileType 1 even with no url or params.
        assertEquals(1, new UploadFileBean(new JSONObject("{\"fileId\":\"90\",\"type\":167}"), 0).fileType);
        // The empty constructor leaves fileId as an empty string rather than null.
        assertEquals("", new UploadFileBean().fileId);
    }

    @Test
    public void contactsSortByLetterWithAtFirstAndHashLast() {
        List<SortModel> list = new ArrayList<>();
        for (String letter : new String[]{"#", "Z", "@", "B", "A"}) {
            SortModel model = new SortModel();
            model.letter = letter;
            list.add(model);
        }
        Collections.sort(list, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (SortModel model : list) {
            order.append(model.letter);
        }
        // '@' sorts before every letter and '#' after them all, with the letters between in
        // alphabetical order.
        assertEquals("@ABZ#", order.toString());
    }

    @Test
    public void aNewHonorGoesFirstAndRowsKeepTheirPositions() throws Exception {
        HonorListBean list = new HonorListBean(new JSONObject(
                "{\"datas\":[{\"name\":\"三好学生\",\"level\":2,\"date\":\"2023-05-01 00:00:00\",\"fileId\":\"5\"}]}"));
        // newData puts a blank honor in front, which moves the server's record to index 1.
        list.newData();
        assertEquals(2, list.datas.size());
        assertEquals("", list.datas.get(0).name);
        assertEquals("三好学生", list.datas.get(1).name);
        MatrixCursor cursor = list.getCursor();
        cursor.moveToPosition(1);
        // The cursor's _id is the row's position in datas, so row 1 has _id 1.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("_id")));
        cursor.close();
    }

    @Test
    public void menuAliasesRenameTheirTitlesUntilTheNextStudent() {
        // Aliases are set by menu index, and index 2 is the flower menu whose title changes here.
        MenuType.setMenuAliasData(2, "小星星");
        MenuType.setMenuAliasData(3, "作业");
        assertEquals("小星星", MenuType.MENU_FLOWER_TITLE);
        // setMenuInitData puts back the default titles, which keeps the static title from carrying
        // over into other tests.
        MenuType.setMenuInitData();
        assertEquals("小红花", MenuType.MENU_FLOWER_TITLE);
    }

    @Test
    public void savedCommonRemarksReadBackAsRemarks() throws Exception {
        BadgeInfo remark = new BadgeInfo();
        remark.badgeId = 4;
        remark.badgeTitleId = 41;
        remark.badgeTitle = "认真";
        remark.badgeRemark = "上课认真听讲";
        remark.bonuspoint = 2;
        remark.maxBonuspoint = 5;
        // The custom flowers live in a static list, so it is emptied first to make this remark the
        // only element, at index 0.
        BadgeInfoUtil.getCustomFlowers().clear();
        BadgeInfoUtil.addCustomFlower(remark);

        // badgeDatasToString writes the list as a JSON array, and BadgeRemarkBean reads one
        // element of it back.
        BadgeRemarkBean back = new BadgeRemarkBean(new JSONArray(BadgeInfoUtil.badgeDatasToString()).getJSONObject(0));
        assertEquals(4, back.badgeId);
        assertEquals(41, back.badgeTitleId);
        assertEquals("认真", back.badgeTitle);
        assertEquals("上课认真听讲", back.badgeRemark);
        assertEquals(2, back.bonuspoint);
        assertEquals(5, back.maxBonuspoint);
        // minBonuspoint was never set on the remark and comes back as BadgeInfo.NO_LIMIT.
        assertEquals(BadgeInfo.NO_LIMIT, back.minBonuspoint);
    }

    @Test
    public void editablePictureGridEndsWithTheAddTileWithoutDeleteButton() {
        List<RepairFileBean> pictures = new ArrayList<>();
        // The three-argument constructor is the editable form: it gives the caller's empty list an
        // add tile, so size() - 1 below is 0 and points at that tile.
        RepairDevicePicAdapter adapter = new RepairDevicePicAdapter(RuntimeEnvironment.getApplication(), pictures, "");
        RepairFileBean picked = new RepairFileBean();
        picked.url = "/sdcard/p.jpg";
        // the repair form inserts what the picker returns before the tile
        pictures.add(pictures.size() - 1, picked);

        // The adapter reads the caller's list directly, so the inserted picture counts without a
        // notify: one picture plus the tile makes 2.
        assertEquals(2, adapter.getCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.pic_del).getVisibility());
        // The add tile at the end never shows a delete button.
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.pic_del).getVisibility());
        // The two-argument constructor gives a read-only grid, where even a real picture has no
        // delete button.
        assertEquals(View.GONE, new RepairDevicePicAdapter(RuntimeEnvironment.getApplication(), pictures)
                .getView(0, null, parent).findViewById(R.id.pic_del).getVisibility());
    }
}
