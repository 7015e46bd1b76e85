/*
 * A ListView whose width is forced to fit its widest row. onMeasure measures every adapter row
 * unconstrained, takes the largest width, adds left and right padding, and passes that as an
 * EXACTLY width spec. The height spec is passed on unchanged.
 */
package com.evtator.smartband.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class PopupMenuExtendListview extends ListView{

    public PopupMenuExtendListview(Context context) {
        this(context, null);
    }

    public PopupMenuExtendListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(
                measureWidthByChilds() +getPaddingLeft()+getPaddingRight(),
                MeasureSpec.EXACTLY);
        super.onMeasure(expandSpec, heightMeasureSpec);
    }

    private int measureWidthByChilds() {
        int maxWidth = 0;
        View view = null;
        // Requires an adapter to be set. The previous row view is passed back as convertView, so
        // the adapter may reuse it.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            view = getAdapter().getView(i, view, this);
            if (view == null) {
                continue;
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(0,0));
            // A spec of 0 is UNSPECIFIED mode, so each row reports its natural width.
            view.measure(0, 0);
            if (view.getMeasuredWidth() > maxWidth) {
                maxWidth = view.getMeasuredWidth();
            }
        }
        return maxWidth;
    }
}
