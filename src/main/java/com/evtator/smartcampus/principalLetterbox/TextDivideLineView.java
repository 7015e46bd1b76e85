/*
 * Compound divider view that inflates its own layout into itself and exposes one text label; every
 * constructor runs init, so the label is looked up before any caller can reach setText.
 */
package com.evtator.smartcampus.principalLetterbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

/**
 *@ClassName TextDivideLineView
 *@Description 中间提示分隔线
 */
public class TextDivideLineView extends RelativeLayout {
    private TextView divideText;
    private Context mContext;

    public TextDivideLineView(Context context) {
        super(context);
        init(context);
    }

    public TextDivideLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextDivideLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        mContext = context;
        // attachToRoot is true, so the inflated children are added to this view and the returned
        // view is this layout itself, which is why the text view is found through it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.divide_line_view,this,true);
        divideText = (TextView) view.findViewById(R.id.divide_text);
    }

    public void setText(String text) {
        divideText.setText(text);
    }
}
