/*
 * Opening the badge entry with a child in the intent starts the family award screen at once and
 * finishes the entry. The award screen gets the child's groupId and sid as string extras.
 */
package com.evtator.smartcampus.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.utils.MyBundleName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parent's badge entry (main menu, flower message) opens the award of the child's class. */
@RunWith(RobolectricTestRunner.class)
public class NewStudentBadgeTest {

	@Test
	public void theChildsClassAndIdGoToTheAward() {
		StudentBean child = new StudentBean();
		child.sid = 601;
		child.groupId = 21;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewStudentBadgeActivity.class);
		intent.putExtra(MyBundleName.STUDENT_BEAN, child);
		// Only create() is run, so the redirect must already happen during creation. The next
		// started intent is read without resuming the activity.
		NewStudentBadgeActivity entry = Robolectric.buildActivity(NewStudentBadgeActivity.class, intent).create().get();
		Intent award = shadowOf(entry).getNextStartedActivity();
		assertEquals(FamilyAwardFlowerActivity.class.getName(), award.getComponent().getClassName());
		// Both ids travel as strings, so 21 must arrive as "21" and not as an int extra.
		assertEquals("21", award.getStringExtra("group_id"));
		assertEquals("601", award.getStringExtra("student_id"));
		assertTrue(entry.isFinishing());
	}
}
