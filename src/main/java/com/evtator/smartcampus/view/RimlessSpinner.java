/*
 * A CommonSpinnerView whose two constructors both initialize it with rimless_spinner_layout and
 * its text_view id; the rest of its behaviour comes from the base class.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evtator.edurelease.R;
import com.evtator.inforelease.widget.CommonSpinnerView;

public class RimlessSpinner extends CommonSpinnerView {

	public RimlessSpinner(Context context) {
		super(context);
		// The layout comes from edurelease resources, while the text view id comes from smartband
		// resources.
		init(R.layout.rimless_spinner_layout, com.evtator.smartband.R.id.text_view);
	}
	public RimlessSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(R.layout.rimless_spinner_layout, com.evtator.smartband.R.id.text_view);
	}
}
