/*
 * Builds and runs a full-width popup for filling in a badge award. The form has a title, a remark
 * cut to 256 characters at construction and attached media. It also has either a bonus-point value
 * with an issue count or, in the behaviour form, a record count. init inflates the layout, chooses
 * which rows to show from the mode, the edit flag, the bonus-point permission and the user type,
 * and wires every button. Text watchers write the title straight into the shared BadgeInfo but
 * hold the remark in badgeRemarkTag, which reaches the bean only when one of the two action views
 * passes validation and hands control to the NewPopOnClickListener. Callers read the result
 * through getRemarkData, getCount and getRemarkImages, and push images in through addImgList,
 * updateImgList and removeData.
 */
package com.evtator.smartcampus.flower;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.view.AddMediaFileView;

import java.util.ArrayList;

/**
 * The class is its own OnClickListener only for the two record-count buttons of the behaviour
 * form; every other button gets an anonymous listener inside init.
 */
public class NewBadgeEditPopWin extends PopupWindow implements OnClickListener{
    private Context mContext;
    /**
     * Issue count for the normal form, starting at 1. The count stepper keeps it between 1 and
     * 100, the award check overwrites it with any positive typed value, and getCount returns it.
     */
    private int count = 1;
	private TextView addImgView;
	private TextView titleEditView;
	private EditText editText;
	/**
	 * addBtn and delBtn step bonusPointsTextView and are shown only when mBean.isModifyBonuspoint
	 * is true.
	 */
	private ImageView addBtn;
	private ImageView delBtn;

	/**
	 * Point field used when isEdit is false; the second set below is used when isEdit is true.
	 */
	private EditText bonusPointsTextView;
    private EditText countTextView;

    private ImageView addBtn2;
    private ImageView delBtn2;
    private EditText bonusPointsTextView2;
	/**
	 * Record count field of the behaviour form, read by the record stepper in onClick and by the
	 * award check.
	 */
	private EditText recordTextView;
	private ImageView recordAddBtn;
	private ImageView recordDelBtn;

    private TextView awardView;
    /**
     * Shared with the caller. Every point check writes bonuspoint and score2 into it, and
     * getRemarkData hands back this same object.
     */
    private BadgeInfo mBean;
    /**
     * Media picker created in init for both forms; the image methods at the end all delegate to
     * it.
     */
    private AddMediaFileView addMediaFileView;    
    
    /**
     * Set only by the remark field's watcher, so it stays null while the field has never had text
     * set. A successful save or award copies it over mBean.badgeRemark.
     */
    private String badgeRemarkTag;//用于暂时存储评语
	/**
	 * When true, the count steppers are left unwired and every check reads bonusPointsTextView2
	 * instead of bonusPointsTextView.
	 */
	private boolean isEdit = false;
	/**
	 * Bounds and current value of the behaviour record count. onClick keeps mValue within 1 to 99
	 * when stepping, while the award check accepts any positive typed value.
	 */
	private int maxValue = 99;
	private int minValue = 1;
	private int mValue = 1;
    /**
     * Root of the inflated layout, set by init and used as the popup content.
     */
    public View view;
    
	/**
	 * Behaviour-form constructor: init runs with isBehavior true, and addImg, when non-null,
	 * relabels the left action view. The remark field is filled after init, so the remark watcher
	 * already fires and seeds badgeRemarkTag. A remark argument, cut to 256 characters, wins over
	 * the bean's own remark and is also written into it. When neither exists, only a hint is set
	 * and badgeRemarkTag stays null.
	 */
	public NewBadgeEditPopWin(Context mContext, BadgeInfo mBean, NewPopOnClickListener clickListener, String addImg,
                              String award, ArrayList<String> imgList, String remark, boolean isEdit) {
		this.mContext = mContext;
		this.mBean = mBean;
		this.isEdit = isEdit;
		Log.d("NewBadgeEditPopWin","min=="+this.mBean.minBonuspoint+"    max=="+this.mBean.maxBonuspoint);
        // Must come before any use of editText or titleEditView below, since init is what assigns
        // them.
        init(clickListener,this.mBean,addImg,award,true);
		if(mBean.badgeRemark != null)
		{
		    // Keeps at most 256 characters: a 300-character remark keeps characters 0 to 255 and
		    // is written back into the bean.
		    if(mBean.badgeRemark.length()>256)
		    {
		        mBean.badgeRemark = mBean.badgeRemark.substring(0,256);
		    }
        	if(mBean.badgeRemark != null)
        	{
        		// setText fires the remark watcher, so badgeRemarkTag now matches; the selection
        		// puts the cursor after the last character.
        		editText.setText(mBean.badgeRemark);
        		editText.setSelection(mBean.badgeRemark.length());
        	}
		}else
		{
			editText.setHint("请输入评语内容");
		}

		if(mBean.badgeTitle != null)
		{
			// Setting the title fires the title watcher, which writes the same text back into
			// mBean.badgeTitle.
			titleEditView.setText(mBean.badgeTitle);
		}

		// Applied last, so it replaces any bean remark both in the field and in mBean.
		if(remark != null)
		{
			if(remark.length()>256)
			{
				remark = remark.substring(0,256);
			}
			mBean.badgeRemark = remark;
			editText.setText(remark);
			editText.setSelection(remark.length());
		}
	}
	/**
	 * Normal-form constructor: same remark and title setup as the other constructor, but init runs
	 * with isBehavior false and no label text, so the bonus-point rows are built instead of the
	 * record row.
	 */
	public NewBadgeEditPopWin(Context mContext, BadgeInfo mBean, NewPopOnClickListener clickListener, String award,
                              ArrayList<String> imgList, String remark, boolean isEdit) {
		this.mContext = mContext;
		this.mBean = mBean;
		this.isEdit = isEdit;
		Log.d("NewBadgeEditPopWin","min=="+this.mBean.minBonuspoint+"    max=="+this.mBean.maxBonuspoint);
		init(clickListener,this.mBean,null,award,false);
		if(mBean.badgeRemark != null)
		{
		    if(mBean.badgeRemark.length()>256)
		    {
		        mBean.badgeRemark = mBean.badgeRemark.substring(0,256);
		    }
        	if(mBean.badgeRemark != null)
        	{
        		editText.setText(mBean.badgeRemark);
        		editText.setSelection(mBean.badgeRemark.length());
        	}
		}else
		{
			editText.setHint("请输入评语内容");
		}

		if(mBean.badgeTitle != null)
		{
			titleEditView.setText(mBean.badgeTitle);
		}

		if(remark != null)
		{
			if(remark.length()>256)
			{
				remark = remark.substring(0,256);
			}
			mBean.badgeRemark = remark;
			editText.setText(remark);
			editText.setSelection(remark.length());
		}
	}

    /**
     * Inflates the layout and builds one of two forms. With isBehavior the score rows are hidden
     * and only the record row may be shown; otherwise both point fields, the count field and their
     * steppers are found and wired. Both forms then get the media view, the two action listeners,
     * the text watchers and the popup window settings. The mBean parameter is the same object as
     * the field, passed as final for the listeners.
     */
    private void init(final NewPopOnClickListener itemClickListener, final BadgeInfo mBean,
                      String addImg, String award, final boolean isBehavior) {
		view = LayoutInflater.from(mContext).inflate(R.layout.new_badge_remark_popwin_layout, null);
		titleEditView = (TextView) view.findViewById(R.id.remark_title_view);
		editText = (EditText) view.findViewById(R.id.remark_edit_view);
		awardView = (TextView) view.findViewById(R.id.remark_award_text);
		addImgView = (TextView) view.findViewById(R.id.remark_edit_img);
		RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.score_edit_1);
		RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.score_edit_2);
		// The award view is the right-hand action; its label comes straight from the caller.
		awardView.setText(award);
		if(addImg != null)
	    addImgView.setText(addImg);
		
		if(isBehavior) {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			RelativeLayout recordLayout = (RelativeLayout) view.findViewById(R.id.record_edit_rl);
			// When the count row is hidden, recordTextView stays null, and awardView's behaviour
			// branch then skips the count check.
			if(award !=null && award.equals("完成")) {
				recordLayout.setVisibility(View.GONE);
			}else {
				recordLayout.setVisibility(View.VISIBLE);
				recordAddBtn = (ImageView) view.findViewById(R.id.record_add_btn);
				recordDelBtn = (ImageView) view.findViewById(R.id.record_del_btn);
				recordTextView = (EditText) view.findViewById(R.id.record_text);
				// Starts from mValue, which is 1 on a new popup.
				recordTextView.setText(mValue +"");
				recordAddBtn.setOnClickListener(this);
				recordDelBtn.setOnClickListener(this);
			}
			
		}else {
			// Both point fields start from mBean.bonuspoint; which row is visible depends on
			// isEdit and the user type below.
			addBtn = (ImageView) view.findViewById(R.id.add_btn);
			delBtn = (ImageView) view.findViewById(R.id.del_btn);
			bonusPointsTextView = (EditText) view.findViewById(R.id.bonuspoint_text);
			bonusPointsTextView.setText(mBean.bonuspoint + "");
			addBtn2 = (ImageView) view.findViewById(R.id.add_btn2);
			delBtn2 = (ImageView) view.findViewById(R.id.del_btn2);
			bonusPointsTextView2 = (EditText) view.findViewById(R.id.bonuspoint_text2);
			bonusPointsTextView2.setText(mBean.bonuspoint + "");
	        ImageView countAddBtn = (ImageView) view.findViewById(R.id.count_add_btn);
	        ImageView countDelBtn = (ImageView) view.findViewById(R.id.count_del_btn);
	        countTextView = (EditText) view.findViewById(R.id.count_text);
	        // The count field starts at 1 from the count field.
	        countTextView.setText(count + "");
	        // Only the first pair of point buttons follows this flag; addBtn2 and delBtn2 are not
	        // touched here.
	        if (mBean.isModifyBonuspoint) {
	            addBtn.setVisibility(View.VISIBLE);
	            delBtn.setVisibility(View.VISIBLE);
	        } else {
	            addBtn.setVisibility(View.GONE);
	            delBtn.setVisibility(View.GONE);
	        }
	        // When getUserType is true, both score rows are hidden and the left action view is
	        // relabelled; its click handler then only dismisses.
	        if(GlobalMessageData.instance().getUserType()) {
	        	addImgView.setText("取消");
	        	layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);;
	        }
	        // Count steppers are wired only for a new award; in edit mode the count row is hidden
	        // and count keeps its value.
	        if(!isEdit)
	        {
	            countAddBtn.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    // The field is parsed on every click, so a typed value becomes the new
	                    // base: typing 50 and pressing add gives 51. At 100 or more nothing
	                    // changes, so the stepper tops out at 100.
	                    String valuetext = countTextView.getText().toString();
	                    boolean isShure = getStrToInteger(valuetext);
	                    if(!isShure)
	                    {
	                        ToastUtils.showShortToast("数据输入异常");
	                    }else
	                    {
	                        count = Integer.parseInt(valuetext);
	                        if(count < 100)
	                        {
	                            count++;
	                            countTextView.setText(count+"");
	                        }
	                    }
	                }
	            });
	            countDelBtn.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    String valuetext = countTextView.getText().toString();
	                    boolean isShure = getStrToInteger(valuetext);
	                    if(!isShure)
	                    {
	                        ToastUtils.showShortToast("数据输入异常");
	                    }else
	                    {
	                        count = Integer.parseInt(valuetext);
	                        // Stops at 1: 2 becomes 1, while 1 or a typed 0 leaves the field
	                        // unchanged, though count still takes the parsed value.
	                        if(count > 1)
	                        {
	                            count--;
	                            countTextView.setText(count+"");
	                        }
	                    }
	                }
	            });
	        }else
	        {
	        	// Edit mode always shows the second score row, whose field bonusPointsTextView2
	        	// all edit-mode checks read.
	        	layout1.setVisibility(View.GONE);
	            layout2.setVisibility(View.VISIBLE);
	        }
	        addBtn.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // The field is parsed and stored into both bonuspoint and score2 before any
	                // limit check, so the bean holds the typed value even when the step is
	                // refused.
	                String valuetext = bonusPointsTextView.getText().toString();
	                boolean isShure = getStrToInteger(valuetext);
	                if(!isShure)
	                {
	                    ToastUtils.showShortToast("积分数据输入异常");
	                }else
	                {
	                    int value = Integer.parseInt(valuetext);
	                    mBean.bonuspoint = value;
	                    mBean.score2 = value;
	                    // Positive badges (prop 0) stop at maxBonuspoint unless it is NO_LIMIT:
	                    // with a maximum of 10, 9 steps to 10 and 10 is refused with a toast.
	                    if(mBean.prop == 0)
	                    {
	                    	if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
		    					if(mBean.bonuspoint>=mBean.maxBonuspoint){
		    						ToastUtils.showShortToast("已到积分上限");
		    						return;
		    					}
	                    	}
	                    }else
	                    {
	                    	if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
		    					if(mBean.bonuspoint>=mBean.maxBonuspoint){
		    						ToastUtils.showShortToast("已到积分上限");
		    						return;
		    					}
		    				}
		                	// For any other prop the value must also stay at or below 0: -1 still
		                	// steps to 0, but 0 is refused.
		                	if(mBean.bonuspoint>=0){
		    					ToastUtils.showShortToast("已到积分上限");
		    					return;
		    				}
	                    }
	                    // bonuspoint and score2 move together so they stay equal, and the field is
	                    // rewritten with the new value.
	                    mBean.bonuspoint++;
	                    mBean.score2++;
	                    bonusPointsTextView.setText(mBean.bonuspoint+"");
	                }
	            }
	        });
	        delBtn.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String valuetext = bonusPointsTextView.getText().toString();
	                boolean isShure = getStrToInteger(valuetext);
	                if(!isShure)
	                {
	                    ToastUtils.showShortToast("积分数据输入异常");
	                }else
	                {
	                    int value = Integer.parseInt(valuetext);
	                    mBean.bonuspoint = value;
	                    mBean.score2 = value;
	                    // Positive badges stop at minBonuspoint and also never drop below 1: with
	                    // a NO_LIMIT minimum, 2 steps to 1 and 1 is refused.
	                    if(mBean.prop == 0)
	                    {

	    					if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
	    						if(mBean.bonuspoint<=mBean.minBonuspoint){
	    							ToastUtils.showShortToast("已到积分下限");
	    							return;
	    						}
	    					}
                    		if(mBean.bonuspoint<=1){
    							ToastUtils.showShortToast("已到积分下限");
    							return;
    						}
	                    }else
	                    {
	                    	
	    					// Other badges stop only at minBonuspoint; with NO_LIMIT there is no
	    					// floor here, and the save and award checks later reject values below
	    					// -999.
	    					if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
	    						if(mBean.bonuspoint<=mBean.minBonuspoint){
	    							ToastUtils.showShortToast("已到积分下限");
	    							return;
	    						}
	    					}
	                    }
	                    mBean.bonuspoint--;
	                    mBean.score2--;
	                    bonusPointsTextView.setText(mBean.bonuspoint+"");
	                }
	            }
	        });
	        // Same stepping rules as addBtn, applied to the edit-mode field bonusPointsTextView2.
	        addBtn2.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String valuetext = bonusPointsTextView2.getText().toString();
	                boolean isShure = getStrToInteger(valuetext);
	                if(!isShure)
	                {
	                    ToastUtils.showShortToast("积分数据输入异常");
	                }else
	                {
	                    int value = Integer.parseInt(valuetext);
	                    mBean.bonuspoint = value;
	                    mBean.score2 = value;
	                    if(mBean.prop == 0)
	                    {
	                    	if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
		    					if(mBean.bonuspoint>=mBean.maxBonuspoint){
		    						ToastUtils.showShortToast("已到积分上限");
		    						return;
		    					}
	                    	}
	                    }else
	                    {
	                    	if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
		    					if(mBean.bonuspoint>=mBean.maxBonuspoint){
		    						ToastUtils.showShortToast("已到积分上限");
		    						return;
		    					}
		    				}
		                	if(mBean.bonuspoint>=0){
		    					ToastUtils.showShortToast("已到积分上限");
		    					return;
		    				}
	                    }
	                    mBean.bonuspoint++;
	                    mBean.score2++;
	                    bonusPointsTextView2.setText(mBean.bonuspoint+"");
	                }
	            }
	        });
	        // Same stepping rules as delBtn, applied to the edit-mode field bonusPointsTextView2.
	        delBtn2.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String valuetext = bonusPointsTextView2.getText().toString();
	                boolean isShure = getStrToInteger(valuetext);
	                if(!isShure)
	                {
	                    ToastUtils.showShortToast("积分数据输入异常");
	                }else
	                {
	                    int value = Integer.parseInt(valuetext);
	                    mBean.bonuspoint = value;
	                    mBean.score2 = value;
	                    if(mBean.prop == 0)
	                    {

	    					if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
	    						if(mBean.bonuspoint<=mBean.minBonuspoint){
	    							ToastUtils.showShortToast("已到积分下限");
	    							return;
	    						}
	    					}
                    		if(mBean.bonuspoint<=1){
    							ToastUtils.showShortToast("已到积分下限");
    							return;
    						}
	                    }else
	                    {
	                    	
	    					if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
	    						if(mBean.bonuspoint<=mBean.minBonuspoint){
	    							ToastUtils.showShortToast("已到积分下限");
	    							return;
	    						}
	    					}
	                    }
	                    mBean.bonuspoint--;
	                    mBean.score2--;
	                    bonusPointsTextView2.setText(mBean.bonuspoint+"");
	                }
	            }
	        });
		}
		// The media picker is built for both forms and filled from mBean.imgFileList, one
		// UploadFileBean per entry, before being added to its container.
		RelativeLayout viewRl = (RelativeLayout) view.findViewById(R.id.AddMediaFileView_rl);
		addMediaFileView = new AddMediaFileView(mContext, itemClickListener);
		if(mBean.imgFileList != null && mBean.imgFileList.size()>0){
			ArrayList<UploadFileBean> lists = new ArrayList<>();
			for(int i=0;i<mBean.imgFileList.size();i++){
				UploadFileBean b = new UploadFileBean(mBean.imgFileList.get(i));
				lists.add(b);
			}
			addMediaFileView.updateData(lists);
		}
		addMediaFileView.setDelListener(new AddMediaFileView.DelListener() {
			@Override
			public void delClick(int num) {
			}
		});
		viewRl.addView(addMediaFileView);
		// Left action: in the behaviour form, or when getUserType is true, it only dismisses.
		// Otherwise it validates the point field for the current mode. On success it copies the
		// remark into the bean and calls saveRemark. Any failure shows a toast and returns without
		// dismissing here.
		addImgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                if (isBehavior){
                    dismiss();
                } else if(GlobalMessageData.instance().getUserType()) {
					dismiss();
                } else {
                    if(!isEdit){
                        // Empty or blank text is rejected before parsing; text with surrounding
                        // spaces such as " 5" passes this check but then fails getStrToInteger.
                        if(bonusPointsTextView.getText() == null)
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        String valuetext = bonusPointsTextView.getText().toString();
                        if(valuetext.isEmpty() || valuetext.trim().isEmpty())
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        boolean isShure = getStrToInteger(valuetext);
                        if(!isShure)
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        int value = Integer.parseInt(valuetext);
                        // Stored before the range checks, so a rejected value still stays in
                        // mBean.
                        mBean.bonuspoint = value;
                        mBean.score2 = value;
                        // Positive badges are checked against minBonuspoint, then maxBonuspoint,
                        // each skipped when NO_LIMIT, then against the fixed range 1 to 999. With
                        // min 2 and max 10, typing 1 reports the lower limit and 12 the upper;
                        // with both NO_LIMIT, 1000 reports out of range.
                        if(mBean.prop == 0)
                        {
        					if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint<mBean.minBonuspoint) {
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分下限为"+mBean.minBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
        					if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint>mBean.maxBonuspoint) {
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分上限为"+mBean.maxBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
        					if(mBean.bonuspoint<1 || mBean.bonuspoint>999){
                                ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分超出限制范围，请重新调整积分");
                                return;
                            }
                            if(mBean.bonuspoint<1)
                            {
                                ToastUtils.showShortToast("正面"+MenuType.MENU_FLOWER_TITLE+"积分不能小于0，请重新调整积分");
                                return;
                            }
                        }else
                        {
        					// Other badges are checked against maxBonuspoint, then minBonuspoint,
        					// then the fixed range -999 to 0. With no limits set, -5 passes and 3
        					// is out of range.
        					if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint>mBean.maxBonuspoint){
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分上限为"+mBean.maxBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
                        	if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
       							if(mBean.bonuspoint<mBean.minBonuspoint) {
       								ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分下限为"+mBean.minBonuspoint+"，请重新调整积分");
       								return;
       							}
       						}
       						if(mBean.bonuspoint<-999 || mBean.bonuspoint>0){
                                   ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分超出限制范围，请重新调整积分");
                                   return;
                               }
                        	if(mBean.bonuspoint>0){
        						ToastUtils.showShortToast("负面"+MenuType.MENU_FLOWER_TITLE+"积分不能大于0，请重新调整积分");
        						return;
        					}
                        }
                    } else {
                        // Edit mode runs the same checks on bonusPointsTextView2.
                        if(bonusPointsTextView2.getText() == null)
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        String valuetext = bonusPointsTextView2.getText().toString();
                        if(valuetext.isEmpty() || valuetext.trim().isEmpty())
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        boolean isShure = getStrToInteger(valuetext);
                        if(!isShure)
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        int value = Integer.parseInt(valuetext);
                        mBean.bonuspoint = value;
                        mBean.score2 = value;
                        if(mBean.prop == 0)
                        {
        					if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint<mBean.minBonuspoint) {
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分下限为"+mBean.minBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
        					if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint>mBean.maxBonuspoint) {
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分上限为"+mBean.maxBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
							if(mBean.bonuspoint<1 || mBean.bonuspoint>999){
								ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分超出限制范围，请重新调整积分");
								return;
                            }
                            if(mBean.bonuspoint<1)
                            {
                                ToastUtils.showShortToast("正面"+MenuType.MENU_FLOWER_TITLE+"积分不能小于0，请重新调整积分");
                                return;
                            }
                        }else
                        {
        					if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint>mBean.maxBonuspoint){
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分上限为"+mBean.maxBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
        					if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint<mBean.minBonuspoint) {
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分下限为"+mBean.minBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
                        	if(mBean.bonuspoint<-999 || mBean.bonuspoint>0){
                                ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分超出限制范围，请重新调整积分");
                                return;
                            }
                        	if(mBean.bonuspoint>0){
        						ToastUtils.showShortToast("负面"+MenuType.MENU_FLOWER_TITLE+"积分不能大于0，请重新调整积分");
        						return;
        					}
                        }
                    }
                    // Only a passing save or award moves the remark into the bean; a null
                    // badgeRemarkTag clears mBean.badgeRemark.
                    mBean.badgeRemark = badgeRemarkTag;
                    itemClickListener.saveRemark(v);
                }
			}
		});
		// Right action: validates the form, then copies the remark into the bean and calls
		// awardClick with the mode, so the listener can tell the two forms apart.
		awardView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (isBehavior) {
                	// The behaviour form checks the record count only for a new award with the row
                	// present; a positive value is stored in mValue and mBean.issueCount. In edit
                	// mode, or without the row, it goes straight to awardClick.
                	if(!isEdit && recordTextView != null) {
                		String record = recordTextView.getText().toString();
                    	if(record == null || record.isEmpty()) {
                    		ToastUtils.showShortToast("次数输入异常");
                    		return;
                    	}
                    	boolean isShure = getStrToInteger(record);
                        if(!isShure)
                        {
                            ToastUtils.showShortToast("次数输入异常");
                            return;
                        }
                    	mValue = Integer.parseInt(record);
                    	if (mValue <= 0) {
                    		ToastUtils.showShortToast("次数输入异常");
	                        return;
	                    }
                    	mBean.issueCount = mValue;
                	}
                } else {
                    if(!isEdit){
                        if(bonusPointsTextView.getText() == null)
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        String valuetext = bonusPointsTextView.getText().toString();
                        if(valuetext.isEmpty() || valuetext.trim().isEmpty())
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        // A normal new award also needs a count that parses and is above 0. No
                        // upper bound applies here, so typing 500 sets count to 500 even though
                        // the stepper stops at 100.
                        if(countTextView.getText() == null)
                        {
                            ToastUtils.showShortToast("数量数据输入异常");
                            return;
                        }
                        String counttext = countTextView.getText().toString();
                        if(counttext.isEmpty() || counttext.trim().isEmpty())
                        {
                            ToastUtils.showShortToast("数量数据输入异常");
                            return;
                        }
                        boolean isShure = getStrToInteger(counttext);
                        if(!isShure)
                        {
                            ToastUtils.showShortToast("数量数据输入异常");
                            return;
                        }else
                        {
                            int value = Integer.parseInt(counttext);
                            if(value <= 0)
                            {
                                ToastUtils.showShortToast("输入数量必须大于0");
                                return;
                            }else
                            {
                                count = Integer.parseInt(counttext);
                            }
                        }
                        // The point value is checked after the count, with the same prop-based
                        // ranges as the left action.
                        isShure = getStrToInteger(valuetext);
                        if(!isShure)
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        int value = Integer.parseInt(valuetext);
                        mBean.bonuspoint = value;
                        mBean.score2 = value;
                        if(mBean.prop == 0)
                        {
        					if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint<mBean.minBonuspoint) {
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分下限为"+mBean.minBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
        					if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint>mBean.maxBonuspoint) {
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分上限为"+mBean.maxBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
        					if(mBean.bonuspoint<1 || mBean.bonuspoint>999){
                                ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分超出限制范围，请重新调整积分");
                                return;
                            }
                            if(mBean.bonuspoint<1)
                            {
                                ToastUtils.showShortToast("正面"+MenuType.MENU_FLOWER_TITLE+"积分不能小于0，请重新调整积分");
                                return;
                            }
                        }else
                        {
        					if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint>mBean.maxBonuspoint){
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分上限为"+mBean.maxBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
                        	if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
       							if(mBean.bonuspoint<mBean.minBonuspoint) {
       								ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分下限为"+mBean.minBonuspoint+"，请重新调整积分");
       								return;
       							}
       						}
       						if(mBean.bonuspoint<-999 || mBean.bonuspoint>0){
                                   ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分超出限制范围，请重新调整积分");
                                   return;
                               }
                        	if(mBean.bonuspoint>0){
        						ToastUtils.showShortToast("负面"+MenuType.MENU_FLOWER_TITLE+"积分不能大于0，请重新调整积分");
        						return;
        					}
                        }
                    } else {
                        // Edit mode skips the count, which keeps its last value, and checks only
                        // bonusPointsTextView2.
                        if(bonusPointsTextView2.getText() == null)
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        String valuetext = bonusPointsTextView2.getText().toString();
                        if(valuetext.isEmpty() || valuetext.trim().isEmpty())
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        boolean isShure = getStrToInteger(valuetext);
                        if(!isShure)
                        {
                            ToastUtils.showShortToast("积分数据输入异常");
                            return;
                        }
                        int value = Integer.parseInt(valuetext);
                        mBean.bonuspoint = value;
                        mBean.score2 = value;
                        if(mBean.prop == 0)
                        {
        					if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint<mBean.minBonuspoint) {
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分下限为"+mBean.minBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
        					if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint>mBean.maxBonuspoint) {
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分上限为"+mBean.maxBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
							if(mBean.bonuspoint<1 || mBean.bonuspoint>999){
								ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分超出限制范围，请重新调整积分");
								return;
                            }
                            if(mBean.bonuspoint<1)
                            {
                                ToastUtils.showShortToast("正面"+MenuType.MENU_FLOWER_TITLE+"积分不能小于0，请重新调整积分");
                                return;
                            }
                        }else
                        {
        					if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT) {
        						if(mBean.bonuspoint>mBean.maxBonuspoint){
        							ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分上限为"+mBean.maxBonuspoint+"，请重新调整积分");
        							return;
        						}
        					}
                        	if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT) {
       							if(mBean.bonuspoint<mBean.minBonuspoint) {
       								ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分下限为"+mBean.minBonuspoint+"，请重新调整积分");
       								return;
       							}
       						}
       						if(mBean.bonuspoint<-999 || mBean.bonuspoint>0){
                                   ToastUtils.showShortToast("当前"+MenuType.MENU_FLOWER_TITLE+"积分超出限制范围，请重新调整积分");
                                   return;
                               }
                        	if(mBean.bonuspoint>0){
        						ToastUtils.showShortToast("负面"+MenuType.MENU_FLOWER_TITLE+"积分不能大于0，请重新调整积分");
        						return;
        					}
                        }
                    }
                }
                // Reached by every path that passes validation, including the behaviour edit path,
                // which checks nothing.
                mBean.badgeRemark = badgeRemarkTag;
                itemClickListener.awardClick(isBehavior);
            }
		});

		// Each title change writes through to mBean at once, with no check, whether or not an
		// action is pressed later.
		titleEditView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
                mBean.badgeTitle = String.valueOf(s);
			}
		});

		// Remark changes stay in badgeRemarkTag until an action succeeds, so closing the popup any
		// other way leaves mBean.badgeRemark as it was after construction.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				badgeRemarkTag = String.valueOf(s);
			}
		});

		// With a background set, an outside touch dismisses the popup, and being focusable lets
		// the EditTexts take keyboard input. The backdrop is black with alpha 0xB0, 176 of 255,
		// about 69 percent opaque.
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		// The enter and exit animation style comes from a different R class than the layout.
		this.setAnimationStyle(com.evtator.smartband.R.style.take_photo_anim);
	}
	
	/**
	 * Returns true only when Integer.parseInt accepts the whole string. So "-5" and "+5" pass,
	 * while "", " 5", "1.5" and values past the int range such as "3000000000" fail, which keeps
	 * every later parseInt in this class from throwing.
	 */
	private boolean getStrToInteger(String value) {
		try
        {
            Integer.parseInt(value);
            return true;
        }
        catch(NumberFormatException  e)
        {
            return false;
        }
	}
	/**
	 * Adds the given images to the media view through addData.
	 */
	public void addImgList(ArrayList<UploadFileBean> lists){
		addMediaFileView.addData(lists);
	}
	
	/**
	 * Returns whatever list the media view hands back from getData.
	 */
	public ArrayList<UploadFileBean> getRemarkImages(){
		return addMediaFileView.getData();
	}
	
	/**
	 * Returns the same BadgeInfo passed to the constructor, carrying whatever the watchers and
	 * checks wrote into it.
	 */
	public BadgeInfo getRemarkData()
	{
	    return this.mBean;
	}

    /**
     * Count of the normal form: 1 unless the count stepper or the award check changed it.
     */
    public int getCount() {
        return count;
    }

	/**
	 * Turns each URL into an UploadFileBean with fileType 1 and passes the list to updateData; a
	 * null argument passes an empty list.
	 */
	public void updateImgList(ArrayList<String> imgFileList) {
		ArrayList<UploadFileBean> lists = new ArrayList<UploadFileBean>();
		if(imgFileList != null){
			for(int i=0;i<imgFileList.size();i++){
				UploadFileBean mUp = new UploadFileBean();
				mUp.fileUrl = imgFileList.get(i);
				mUp.fileType = 1;
				lists.add(mUp);
			}
		}
		addMediaFileView.updateData(lists);
	}

	@Override
	public void dismiss(){
		super.dismiss();
	}

	/**
	 * Appends str to the current remark and moves the cursor to the end; the remark watcher then
	 * updates badgeRemarkTag.
	 */
	public void setEditText(String str)
	{
		editText.setText(editText.getText()+str);
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Removes the entry at index from the media view. It also removes the entry from
	 * mBean.imgFileList and mBean.imgIdList at the same index, but only when the index is in range
	 * and that entry is not local. The same index is used for all three lists, so they must share
	 * order.
	 */
	public void removeData(int index){
		addMediaFileView.removeData(index);
		if(mBean.imgFileList != null && mBean.imgFileList.size()>index)
		{
			if(!mBean.imgFileList.get(index).isLocal)
			{
				mBean.imgFileList.remove(index);
				mBean.imgIdList.remove(index);
			}
		}
	}

	/**
	 * Asks the media view to refresh itself.
	 */
	public void updateView() {
		addMediaFileView.updateView();
	}

	/**
	 * Handles only the two record-count buttons of the behaviour form; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.record_add_btn) {
			// An empty field counts as 1, so add gives 2; a typed value at or above 99 is refused
			// with a toast, so the stepper tops out at 99.
			String value = recordTextView.getText().toString();
			if(!value.isEmpty())
			{
				boolean isShure = getStrToInteger(value);
				if(!isShure)
				{
					ToastUtils.showShortToast("数据输入异常");
					return;
				}
				mValue = Integer.parseInt(value);
			}else
			{
				mValue = 1;
			}
			if(mValue >= maxValue)
			{
				ToastUtils.showShortToast("已到上限");
				return;
			}else
			{
				mValue++;
			}
			recordTextView.setText(mValue+"");
		} else if (id == R.id.record_del_btn) {
			String value = recordTextView.getText().toString();
			if(!value.isEmpty())
			{
				boolean isShure = getStrToInteger(value);
				if(!isShure)
				{
					ToastUtils.showShortToast("数据输入异常");
					return;
				}
				mValue = Integer.parseInt(value);
			}else
			{
				mValue = 1;
			}
			// Stops at minValue: 2 becomes 1, while 1, 0 or an empty field leaves the field
			// unchanged.
			if(mValue <= minValue)
			{
				ToastUtils.showShortToast("已到下限");
				return;
			}
			else
			{
				mValue--;
			}
			recordTextView.setText(mValue+"");
		}

	}

}
