/*
 * Draws a 10dp-high rounded bar, filling a light grey background across the view's width first.
 * setData stores each count as a fraction of its totalWidth argument, and onDraw multiplies those
 * fractions by the view's real width. When mProp is -1, a grey bar for all issues is drawn with an
 * orange bar for the positive ones on top. When mProp is 0, only the orange positive bar is drawn,
 * and when it is 1, only the grey negative bar. Any other value leaves just the background.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.evtator.smartcampus.student.UserIssueBadgeBean;
import com.evtator.smartcampus.utils.SizeUtils;

/**
 * 自定义圆角矩形进度条
 */

public class RoundedRectangleProgressBarView extends View {

    private Context mContext;// 上下文对象
    /**
     * Chooses which bars onDraw paints; setData overwrites it on each call.
     */
    private int mProp = -1;// [-1 图表一的进度条] [0 图表二的表扬进度条] [1 图表二的批评进度条]
    private int totalWidth;// 控件的总宽度

    private Paint paint1;//背景图色
    private Paint paint2;//前景图色
    private Paint paint3;//叠加图色

    /**
     * These four fields are fractions of the bar's width, not pixels.
     */
    private double critiqueWidth;// 批评宽度
    private double praiseWidth;// 表扬宽度
    private double critiqueWidth2;// 批评宽度
    private double praiseWidth2;// 表扬宽度

    public RoundedRectangleProgressBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mContext = context;
        init();
    }

    private void init() {
        paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setColor(Color.parseColor("#EAEAEA"));

        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(Color.parseColor("#9B9CA3"));

        paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setColor(Color.parseColor("#E7693E"));
    }

    /**
     * onMeasure()方法可以不重写, 父类会添加默认值, 可以不用设置, 让系统自己设置就行
     *
     * @param widthMeasureSpec  The width requirements for this view.
     * @param heightMeasureSpec The height requirements for this view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 实现画矩形的方法
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int totalWidth = getWidth();
        // 进度条一,批评宽度
        int progressWidth1 = (int) (totalWidth * critiqueWidth);
        // 进度条一,表扬宽度
        int progressWidth11 = (int) (totalWidth * praiseWidth);
        // 进度条二,表扬宽度
        int progressWidth2 = (int) (totalWidth * praiseWidth2);
        // 进度条二,批评宽度
        int progressWidth22 = (int) (totalWidth * critiqueWidth2);

        RectF rectBackground = new RectF(0, 0, totalWidth, SizeUtils.dp2px(10));
        // A 5dp corner radius is half the 10dp height, so the ends are semicircles.
        canvas.drawRoundRect(rectBackground, SizeUtils.dp2px(5), SizeUtils.dp2px(5), paint1);

        // All bars start at x = 0. The orange bar is drawn last, so it covers the start of the
        // grey one and grey shows only for the negative share.
        if (mProp == -1){// 画第一个图表
            RectF rectProgress1 = new RectF(0, 0, progressWidth1, SizeUtils.dp2px(10));
            canvas.drawRoundRect(rectProgress1, SizeUtils.dp2px(5), SizeUtils.dp2px(5), paint2);

            RectF rectProgress11 = new RectF(0, 0, progressWidth11, SizeUtils.dp2px(10));
            canvas.drawRoundRect(rectProgress11, SizeUtils.dp2px(5), SizeUtils.dp2px(5), paint3);
        }else if (mProp == 0){// 0代表的是第二个图表的表扬的进度条
            RectF rectProgress2 = new RectF(0, 0, progressWidth2, SizeUtils.dp2px(10));
            canvas.drawRoundRect(rectProgress2, SizeUtils.dp2px(5), SizeUtils.dp2px(5), paint3);
        }else if (mProp == 1){// 1代表的是第二个图表的批评的进度条
            RectF rectProgress22 = new RectF(0, 0, progressWidth22, SizeUtils.dp2px(10));
            canvas.drawRoundRect(rectProgress22, SizeUtils.dp2px(5), SizeUtils.dp2px(5), paint2);
        }
    }

    /**
     * 设置进度
     *
     * @param totalWidth
     * @param issueBadgeBean
     */
    public void setData(int totalWidth, UserIssueBadgeBean issueBadgeBean, int prop) {
        // Each fraction is a count divided by totalWidth. With 3 positive, 1 negative and
        // totalWidth 10, the combined bar is 0.4 and the praise bar is 0.3; on a 200 px view they
        // draw 80 px and 60 px.
        mProp = prop;
        critiqueWidth =
                (double) (issueBadgeBean.negativeCount + issueBadgeBean.positiveCount) / totalWidth;
        praiseWidth = (double) issueBadgeBean.positiveCount / totalWidth;
        critiqueWidth2 = (double) issueBadgeBean.negativeCount / totalWidth;
        praiseWidth2 = (double) issueBadgeBean.positiveCount / totalWidth;
        // Requests a redraw so onDraw uses the new fractions.
        invalidate();
    }
}
