/*
 * Draws a stacked bar chart of team scores with a labelled y scale and vertical group labels along
 * the x axis. setGroupScoreData takes the team list, derives a five-step y scale through
 * setScoreData and the x labels through setGroupData. onDraw then scales each team's scoreList
 * against the top step held in maxScoreTag. Bar i is matched to label i by index in mDataList and
 * xGroup. onMeasure widens the view when there are more than ten groups, and its default height
 * grows with marginB, which setGroupData sets from the tallest label.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.groupteach.TeamBean;
import com.evtator.smartcampus.utils.StringUtils;

import java.util.ArrayList;

/**
 * 竞赛积分柱状图
 *
 */
public class CompetitlonHistogramView extends View {

		private Context mContext;
	    /**
	     * Margins and heightTag are dp values converted with dp2px at draw time; onDraw puts the x
	     * axis about heightTag dp below the top, and marginB only adds to the default measured
	     * height.
	     */
	    private int marginT = 30;
	    private int marginB = 100;
	    private int marginL = 30;
	    private int marginR = 30;
	    private int heightTag = 240;

	    private Paint xLinePaint;//横轴
	    private Paint hLinePaint;//横线
	    
	    private String[] ySteps = {"400","300","200","100","0"};//纵轴刻度
	    /**
	     * Each default label has a newline after every character, so StaticLayout draws it as a
	     * vertical column; setGroupData replaces them.
	     */
	    private String[] xGroup = {"第\n一\n小\n组","第\n二\n小\n组","第\n三\n小\n组","第\n四\n小\n组","第\n五\n小\n组"};
	    
	    private TextPaint leftScorePaint;
	    private TextPaint  bottomGroupPaint;
	    private TextPaint scoreTestPaint;
	    private Paint paint;
	    private Paint picPaint;
	    /**
	     * Screen size in pixels, read once in init; windowW is the width onMeasure falls back to
	     * when the parent leaves width unspecified.
	     */
	    private int windowW,windowH;
	    private String xUnit = "";
	    private String yUnit = "";
	    /**
	     * Values 1 and 2 pick one of the two bar colors in onDraw; any other value leaves paint
	     * with its current color.
	     */
	    private int colorType;
	    
	    /**
	     * Top value of the y scale; each bar's pixel height is its score times heightAll divided
	     * by this. It stays 0 until setScoreData runs; no bars are drawn before that.
	     */
	    private int maxScoreTag;
	    
	    /**
	     * Teams in the same order as xGroup; setGroupScoreData keeps the caller's list itself, so
	     * later changes to it show on the next draw.
	     */
	    private ArrayList<TeamBean> mDataList = new ArrayList<>();
	    /**
	     * When true, onDraw turns the grid lines grey; otherwise hLinePaint keeps the transparent
	     * color from init and the lines do not show.
	     */
	    private boolean showLine;

	public CompetitlonHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        init();
	}
	
	public CompetitlonHistogramView(Context context) {
        super(context);
        mContext = context;
        init();
    }
	
	 	/**
	 	 * Both constructors call this, so every paint exists before the first measure or draw.
	 	 */
	 	private void init() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);//获取窗口管理服务
        DisplayMetrics dm = new DisplayMetrics();//新建一个显示器对象
        wm.getDefaultDisplay().getMetrics(dm);//获取显示器信息
        windowW = dm.widthPixels;
        windowH = dm.heightPixels;      

        xLinePaint = new Paint();
        hLinePaint = new Paint();
        leftScorePaint = new TextPaint();
        bottomGroupPaint = new TextPaint();
        scoreTestPaint = new TextPaint();
        // Created as a TextPaint but only used to fill the bar rectangles.
        paint = new TextPaint();
        picPaint = new Paint();
        
        this.xLinePaint.setColor(Color.parseColor("#FFFFFF"));
        this.hLinePaint.setColor(Color.parseColor("#00000000"));
        this.leftScorePaint.setColor(Color.parseColor("#999999"));
        this.leftScorePaint.setTextAlign(Paint.Align.RIGHT);
        // sp2px sizes text by scaledDensity, so text follows the user's font scale while geometry
        // uses dp.
        this.leftScorePaint.setTextSize(sp2px(12));
        this.leftScorePaint.setAntiAlias(true);
        this.leftScorePaint.setStyle(Paint.Style.FILL);
        
        this.bottomGroupPaint.setColor(Color.parseColor("#999999"));
        this.bottomGroupPaint.setTextAlign(Paint.Align.RIGHT);
        this.bottomGroupPaint.setTextSize(sp2px(14));
        this.bottomGroupPaint.setAntiAlias(true);
        this.bottomGroupPaint.setStyle(Paint.Style.FILL);
        
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextSize(20);
        
        this.scoreTestPaint.setColor(Color.parseColor("#FFFFFF"));
        this.scoreTestPaint.setTextAlign(Paint.Align.CENTER);
        this.scoreTestPaint.setTextSize(sp2px(12));
        this.scoreTestPaint.setAntiAlias(true);
        this.scoreTestPaint.setStyle(Paint.Style.FILL);
        
        this.picPaint.setTextAlign(Paint.Align.CENTER);
        this.picPaint.setAntiAlias(true);
        this.picPaint.setStyle(Paint.Style.FILL);
    }

	  /**
	   * Width takes the parent's size under AT_MOST and windowW when unspecified; height defaults
	   * to dp2px(heightTag + marginB), 340 dp with the initial marginB of 100.
	   */
	  @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // 获得宽的测量模式和建议值
	        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
	        int widthSpecSize = 0;
	        if (widthSpecMode == MeasureSpec.AT_MOST) {
	            widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
	        }
	        int widthMeasureSize = widthSpecSize;
	        if (widthSpecMode == MeasureSpec.EXACTLY) {
	            widthMeasureSize = widthMeasureSpec;
	        }
	        if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
	            // 如果宽/高未指定时，按照默认设置
	            widthMeasureSize = windowW;// 默认大小
	        }

	        // 获得高的测量模式和建议值
	        int heightSpecMode = MeasureSpec.getMode(0);
	        int heightSpecSize = 0;
	        if (heightSpecMode == MeasureSpec.AT_MOST) {
	            heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
	        }
	        int heightMeasureSize ;

	        if (heightSpecMode == MeasureSpec.EXACTLY) {
	            heightMeasureSize = heightMeasureSpec;
	        }else{
	        	heightMeasureSize = heightSpecSize;
	        }
	        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
	            // 如果宽/高未指定时，按照默认设置
	            heightMeasureSize = dp2px(heightTag + marginB);// 默认大小
	        }
	        // With more than ten groups the width scales by length/12, e.g. 24 groups on 1080 px
	        // measure 1080*24/12 = 2160 px, keeping each group's slot near the width ten slots get
	        // on the screen.
	        if (xGroup.length > 10) {
				setMeasuredDimension(widthMeasureSize* xGroup.length/12, heightMeasureSize);
			}else {
				setMeasuredDimension(widthMeasureSize, heightMeasureSize);
			}
	        

	    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewW = getWidth();
		// startY sits 30 dp below the x axis; the axis, bar bottoms and label positions are all
		// offsets from it.
		int startY = dp2px(heightTag + 30);
		//绘制横轴
		canvas.drawLine(dp2px(marginL), startY - dp2px(30), viewW, startY - dp2px(30), this.xLinePaint);
		//绘制纵轴
        canvas.drawLine(dp2px(marginL), startY - dp2px(heightTag), dp2px(marginL), startY - dp2px(marginT), this.xLinePaint);
        // Splits the distance from the top of the view to the x axis into equal bands; with five
        // steps the four grid lines land at 1 to 4 times yStep and the fifth band ends on the
        // axis.
        int yStep = (startY-dp2px(30))/ySteps.length;
        //横线
        if (showLine) {
				hLinePaint.setColor(Color.parseColor("#999999"));
		}
        
        for (int i = 1; i < ySteps.length; i++) {
            canvas.drawLine(dp2px(marginL), i * yStep, viewW, i * yStep, this.hLinePaint);
        }
        
        //纵轴信息
        for (int i = 0; i < ySteps.length; i++) {
            // Label i is drawn on line i+1, so ySteps[0] marks the top grid line and the last
            // entry the x axis; the 5 dp offset lowers the text onto its line.
            canvas.drawText(ySteps[i], dp2px(marginL - 5), dp2px(5)+(i + 1) * yStep, this.leftScorePaint);
        }
        //纵轴的单位
      	canvas.drawText(yUnit, dp2px(40),dp2px(26),this.leftScorePaint);
        //横轴坐标信息
      	int num = 10;
        // At least ten slots are laid out, so fewer groups leave empty space on the right rather
        // than spreading out.
        if (xGroup.length > 10) {
			num = xGroup.length;
		}
        int widthAll=viewW - dp2px(marginL + dp2px(10));
        int xGroupGap = widthAll / num;
        for (int i = 0; i < xGroup.length; i++) {
           // The label is laid out with its embedded newlines, one piece per line, and the canvas
           // is translated to the slot so the layout draws at its origin; restore undoes the
           // translation before the next label.
           StaticLayout myStaticLayout = new StaticLayout(xGroup[i], bottomGroupPaint, viewW,  
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
            canvas.save(); 
            canvas.translate((i+1) * xGroupGap+dp2px(30), startY - dp2px(40));  
            myStaticLayout.draw(canvas);  
            canvas.restore();  
            
        }
       //横轴单位
            canvas.drawText(xUnit, viewW,	 startY - dp2px(15), this.leftScorePaint);
           
        if (colorType == 1) {
        	paint.setColor(Color.parseColor("#ff1072"));
		}else if (colorType == 2) {
			paint.setColor(Color.parseColor("#33cc99"));
		}
        
        // y equals yStep, the top grid line, and heightAll spans from it to the x axis, so a
        // cumulative score of maxScoreTag reaches the top line. Example: axis at 750 px with five
        // steps gives y = 150 and heightAll = 600; with maxScoreTag 400 a score of 100 tops out at
        // 150 + 600 - 100*600/400 = 600.
        int y = (startY - dp2px(30))/ySteps.length;
        int heightAll = (startY - dp2px(30)-y);
        //柱状图
        for (int i = 0; i < xGroup.length && i < mDataList.size(); i++) {
        	Rect rect = new Rect();
        	// Bars are 17 dp wide, running from 15 to 32 dp past the slot edge (i+1)*xGroupGap.
        	rect.left = (i + 1) * xGroupGap + dp2px(15);
            rect.right = (i + 1) * xGroupGap + dp2px(32);
            int allGap = 0;
            int bottom = 0;
            // Each team's scoreList is stacked bottom-up. top uses the running total, so segment j
            // ends at the cumulative score. Each new segment's bottom sits 2dp above the previous
            // top, which leaves a gap. Groups without a team in mDataList get no bar.
            for (int j = 0; j < mDataList.get(i).scoreList.size(); j++) {
            	rect.top = (y + heightAll - (allGap + mDataList.get(i).scoreList.get(j))*heightAll /maxScoreTag);
            	allGap = allGap + (mDataList.get(i).scoreList.get(j));
            	if (j==0) {
            		rect.bottom = startY - dp2px(30);
				}else {
					rect.bottom = bottom-dp2px(2);
				}
            	bottom = rect.bottom;
            	// bottom ends holding this segment's top; the next segment starts 2 dp under it,
            	// and after the loop it is the top of the whole stack, where the total and medal
            	// are placed.
            	bottom = rect.top;
            	canvas.drawRect(rect, paint);
            }
            int textXleft;
            // Single-digit values start 9 dp into the bar and longer ones 8 dp; with the centred
            // paint this puts the number near the bar's 8.5 dp midpoint.
            if (mDataList.get(i).teamScore < 10) {
            	textXleft = 9;
			}else {
				textXleft = 8;
			}
             // The team total is drawn 3 dp above the top of its stack.
             canvas.drawText(String.valueOf(mDataList.get(i).teamScore)
 					, rect.left+dp2px(textXleft),bottom-dp2px(3), scoreTestPaint);
 			// Ranks 1 to 3 get a 16 dp square medal bitmap from 30 to 14 dp above the stack top,
 			// just over the total; other ranks get none.
 			if (mDataList.get(i).rank == 1) {
 				canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ic_group_one),null,
 						new Rect(rect.left,bottom-dp2px(30),rect.left+dp2px(16),bottom-dp2px(14)),picPaint);
			}else if (mDataList.get(i).rank == 2) {
				canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ic_group_two),null,
						new Rect(rect.left,bottom-dp2px(30),rect.left+dp2px(16),bottom-dp2px(14)),picPaint);
			}else if (mDataList.get(i).rank ==3) {
				canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ic_group_three),null,
						new Rect(rect.left,bottom-dp2px(30),rect.left+dp2px(16),bottom-dp2px(14)),picPaint);
			}
            //绘制每段积分
            int allRectGap = 0;
            // Repeats the segment geometry of the first pass to place each segment's own score;
            // textY and rectHeight hold the segment's top and bottom.
            int textY=0,rectHeight=0;
            for (int j = 0; j < mDataList.get(i).scoreList.size(); j++) {
            	rect.top = (y + heightAll - (allRectGap + mDataList.get(i).scoreList.get(j))*heightAll/maxScoreTag);
            	allRectGap = allRectGap + (mDataList.get(i).scoreList.get(j));
            	if (j==0) {
            		rect.bottom = startY - dp2px(30);
				}else {
					rect.bottom = textY-dp2px(2);
				}
            	rectHeight = rect.bottom;
            	textY = rect.top;
            	if (mDataList.get(i).scoreList.get(j) < 10) {
                	textXleft = 9;
    			}else {
    				textXleft = 8;
    			}  
            	// The score sits halfway between the segment's top and bottom, lowered 5 dp so the
            	// text lands near the vertical centre.
            	canvas.drawText(String.valueOf(mDataList.get(i).scoreList.get(j))
            			, rect.left+dp2px(textXleft),textY+(rectHeight-textY)/2+dp2px(5), scoreTestPaint);
            }
		}
	}

	//设置是否显示刻度线
	public void setLineShow(boolean showLine){
		this.showLine = showLine;
	}
	
	//设置X轴讯息
	public void setGroupData(String[] g) {
		// Each label is rebuilt from the pieces StringUtils.toStringArray returns, joined by
		// newlines with none after the last, and written back into the caller's array g; lineNum
		// keeps the largest piece count.
		int lineNum = 0;
		for (int i = 0; i < g.length; i++) {
			String[] textStr = StringUtils.toStringArray(g[i]);
			if (textStr.length>lineNum) {
					lineNum = textStr.length;
			}
			g[i]="";
			for (int j = 0; j < textStr.length; j++) {
				if (j==textStr.length-1) {
					g[i] = g[i] + textStr[j];
				}else {
					g[i] = g[i] + textStr[j]+"\n";
				}
				
			}
		}
		this.xGroup = g;
		// 16 per label line, e.g. four-line labels give 64, which onMeasure adds to heightTag for
		// the default height.
		marginB = 16*lineNum;
	}
	//设置纵轴刻度值
	public void setScoreData(String[] s) {
		this.ySteps = s;
		// Steps are listed top first; s[0] must parse as an integer, as Integer.valueOf throws
		// otherwise, and it becomes the score that reaches the top grid line.
		maxScoreTag = Integer.valueOf(s[0]);
	}

	//设置坐标轴的单位
	public void setXYUnit(String xUnit,String yUnit){
		this.xUnit = xUnit;
		this.yUnit = yUnit;
	}
	public void setColorType(int n){
		this.colorType = n;
	}
	

    /**
     * @param grouplist 每一组的得分链表
     */
    public void setGroupScoreData(ArrayList<TeamBean> grouplist){  	
    	// A null list is ignored and leaves the previous data in place.
    	if(grouplist == null){
    		return;
    	}
    	
    	mDataList = grouplist;
    	
    	String[] group = new String[grouplist.size()];
    	int[] groupScore = new int[grouplist.size()];
    	
    	for (int i = 0; i < grouplist.size(); i++) {
    		group[i] = grouplist.get(i).teamName;
    		groupScore[i] = grouplist.get(i).teamScore;
		}
    	
    	// Gives 50 points of headroom above the best team total.
    	int maxNum = getMax(groupScore) + 50;//得到最大值之后，上限设为最大值+50分
    	
    	// Rounds a quarter of maxNum up to a multiple of 10, adding a full 10 when it already is
    	// one: top score 230 gives 280, 280/4/10 = 7, so yStep = 80 and the scale reads 320, 240,
    	// 160, 80, 0. An empty list gives steps of 20.
    	int yStep = (maxNum/4/10+1)*10;
    	String[] y = {(yStep*4)+"", (yStep*3)+"", (yStep*2)+"", yStep+"", "0"};
    	// setScoreData runs before any draw of the new data so maxScoreTag matches it; team names
    	// become the x labels.
    	this.setScoreData(y);
    	this.setGroupData(group);
    	
	}   
    

    private int dp2px(int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 15 dp
        // at density 2.75 gives 41.25 + 0.5, cast to 41.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    private int sp2px(int sp){
        return (int) (getContext().getResources().getDisplayMetrics().scaledDensity * sp + 0.5f);
    }
    
    /**
     * 得到数组最大值
     */
     
    private int getMax(int[] array) {  
        // An empty array gives 0.
        int maxNumber = array.length > 0 ? array[0] : 0;  
        for (int i = 0; i < array.length; i++) {  
            if (array[i] > maxNumber) {  
                maxNumber = array[i];  
            }  
        }   
        return maxNumber;  
    }
}
