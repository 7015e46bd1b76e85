/*
 * A score stepper widget: a minus button, a score label and a plus button move an integer score by
 * a fixed step, within optional bounds taken from an InspectClassSchemeBean. setDataRestrict loads
 * the score, bounds, step and initial score, and turns on comparison with the initial score.
 * setScoreListener records a position and two callbacks. Each accepted press clamps the new score,
 * refreshes both button icons and the label, and reports the score with the position to the
 * MediaItemOnClickListener. Once data is loaded, each press also tells the OnChangeListener
 * whether the score equals the initial score.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.classInspection.InspectClassSchemeBean;
import com.evtator.smartcampus.classInspection.MediaItemOnClickListener;

public class TourClassEvaluateScoreView extends RelativeLayout {
    private ImageView miuns_btn, plus_btn;
    private TextView score_tv;
    /**
     * -999 marks an unset bound, so the press handlers skip the limit check and clamping for that
     * side.
     */
    private int upperLimit = -999, lowerLimit = -999;
    private Context mContext;
    /**
     * mScore is the shown value, and operateStep is the amount each press adds or subtracts.
     * initScore is the reference that decides the label color and the matchInitScore flag.
     */
    private int mScore = 0, operateStep = 1, initScore = 0;
    private MediaItemOnClickListener mMediaItemOnClickListener;
    private int mPosition;
    /**
     * Stays false until setDataRestrict runs; while it is false, presses neither recolor the label
     * nor call the OnChangeListener.
     */
    private boolean evidenceway = false;

    /**
     * Receives the position given to setScoreListener and whether the score equals initScore after
     * a press.
     */
    public interface OnChangeListener {
        public void onChange(int position, boolean matchInitScore);
    }

    private OnChangeListener mOnChangeListener = null;

    public TourClassEvaluateScoreView(Context context) {
        super(context);
        init(context);
    }

    public TourClassEvaluateScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TourClassEvaluateScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors: it inflates the layout into this view and wires both
     * buttons, so score_tv and the buttons exist before setDataRestrict touches them.
     */
    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.view_inspect_class_evaluate_score_layout, this);
        miuns_btn = findViewById(R.id.miuns_btn);
        score_tv = findViewById(R.id.score_tv);
        plus_btn = findViewById(R.id.plus_btn);

        miuns_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // -999 means no lower limit
                if (lowerLimit != -999) {
                    // At or below the floor, the press is rejected with a toast, and nothing
                    // changes or is reported.
                    if(mScore <= lowerLimit){
                        ToastUtils.showShortToast("已到分数下限");
                        return;
                    }
                    // Clamps a step that would pass the floor: with lowerLimit 0, score 2 and step
                    // 5, the score becomes 0, not -3.
                    if (mScore - operateStep < lowerLimit) {
                        mScore = lowerLimit;
                    } else {
                        mScore -= operateStep;
                    }
                } else {
                    mScore -= operateStep;
                }

                // Greys the minus icon once the score reaches the floor.
                if (mScore <= lowerLimit) {
                    miuns_btn.setImageResource(R.drawable.ic_circle_minus_un);
                } else {
                    miuns_btn.setImageResource(R.drawable.ic_circle_minus);
                }
                score_tv.setText("" + mScore);

                // The label color and change callback only take part after setDataRestrict has
                // supplied initScore.
                if(evidenceway){
                    if (mScore == initScore) {
                        score_tv.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
                    } else {
                        score_tv.setTextColor(mContext.getResources().getColor(R.color.inspector_tag));
                    }
                    if (mOnChangeListener != null) {
                        mOnChangeListener.onChange(mPosition, (mScore == initScore));
                    }
                }

                // A decrease can move the score off the ceiling, so the plus icon is refreshed
                // here too.
                if (mScore >= upperLimit) {
                    plus_btn.setImageResource(R.drawable.ic_circle_plus_un);
                } else {
                    plus_btn.setImageResource(R.drawable.ic_circle_plus);
                }

                // Runs for every accepted press, whether or not stage data has been loaded.
                if (mMediaItemOnClickListener != null) {
                    mMediaItemOnClickListener.onScore(mPosition, mScore);
                }
            }
        });

        plus_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // -999 means no upper limit
                if(upperLimit!=-999){
                    // At or above the ceiling, the press is rejected with a toast, and nothing
                    // changes or is reported.
                    if (mScore >= upperLimit) {
                        ToastUtils.showShortToast("已到分数上限");
                        return;
                    }
                    // Clamps a step that would pass the ceiling: with upperLimit 10, score 8 and
                    // step 3, the score becomes 10 rather than 11.
                    if (mScore + operateStep > upperLimit) {
                        mScore = upperLimit;
                    } else {
                        mScore += operateStep;
                    }
                }else{
                    mScore += operateStep;
                }

                if (mScore >= upperLimit) {
                    plus_btn.setImageResource(R.drawable.ic_circle_plus_un);
                } else {
                    plus_btn.setImageResource(R.drawable.ic_circle_plus);
                }
                score_tv.setText("" + mScore);
                if(evidenceway){
                    if (mScore == initScore) {
                        score_tv.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
                    } else {
                        score_tv.setTextColor(mContext.getResources().getColor(R.color.inspector_tag));
                    }

                    if (mOnChangeListener != null) {
                        mOnChangeListener.onChange(mPosition,  (mScore == initScore));
                    }
                }
                // An increase can lift the score off the floor, so the minus icon is refreshed
                // after the plus handling.
                if (mScore <= lowerLimit) {
                    miuns_btn.setImageResource(R.drawable.ic_circle_minus_un);
                } else {
                    miuns_btn.setImageResource(R.drawable.ic_circle_minus);
                }


                if (mMediaItemOnClickListener != null) {
                    mMediaItemOnClickListener.onScore(mPosition, mScore);
                }
            }
        });


    }

    /**
     * Loads a stage's values and redraws the icons and color without calling either listener, so
     * only user presses are reported. The icon checks run after the bounds are copied, so they use
     * the new limits.
     */
    public void setDataRestrict(InspectClassSchemeBean stage) {
        mScore = stage.score;
        score_tv.setText("" + mScore);
        upperLimit = stage.maxScore;
        lowerLimit = stage.minScore;
        operateStep = stage.operateStep;
        initScore = stage.initScore;

        evidenceway = true;
        if (mScore >= upperLimit) {
            plus_btn.setImageResource(R.drawable.ic_circle_plus_un);
        } else {
            plus_btn.setImageResource(R.drawable.ic_circle_plus);
        }

        if (mScore <= lowerLimit) {
            miuns_btn.setImageResource(R.drawable.ic_circle_minus_un);
        } else {
            miuns_btn.setImageResource(R.drawable.ic_circle_minus);
        }
        if (mScore == initScore) {
            score_tv.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
        } else {
            score_tv.setTextColor(mContext.getResources().getColor(R.color.inspector_tag));
        }

    }

    /**
     * The position is passed back unchanged in every onScore and onChange call; a null listener
     * turns that callback off.
     */
    public void setScoreListener(MediaItemOnClickListener listener, int position,
                                 OnChangeListener changeListener) {
        mMediaItemOnClickListener = listener;
        mPosition = position;
        mOnChangeListener = changeListener;
    }


}
