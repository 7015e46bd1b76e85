/*
 * Spinner whose two constructors both initialise the CommonSpinnerView base with the routonspinner
 * layout and its tv_value text view.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evtator.inforelease.R;

public class EvtatorSpinner extends CommonSpinnerView{

	public EvtatorSpinner(Context context) {
		super(context);
		init(R.layout.routonspinner_layout, R.id.tv_value);
	}
	
	public EvtatorSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(R.layout.routonspinner_layout, R.id.tv_value);
	}

}
