/*
 * Checks that calling VoicePlayView.setData twice, as happens when a list row is reused, leaves a
 * single child bubble. The second message's length must show in the time view of the "L" side.
 */
package com.evtator.smartcampus.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.MessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayViewTest {
	@Test
	public void settingTheDataAgainShowsOneBubbleWithTheNewLength() {
		VoicePlayView view = new VoicePlayView(RuntimeEnvironment.getApplication());
		MessageBean first = new MessageBean();
		first.audioLength = 15;
		view.setData(first, "R");
		// as when a list row is reused for another message
		MessageBean second = new MessageBean();
		second.audioLength = 4;
		view.setData(second, "L");
		assertEquals(1, view.getChildCount());
		assertEquals("4\u201d", ((TextView) view.findViewById(R.id.voice_play_l_time)).getText().toString());
	}
}
