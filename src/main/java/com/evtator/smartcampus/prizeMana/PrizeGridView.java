/*
 * A RelativeLayout that shows a grid of locker cells, lays "open" overlay images on selected
 * cells, and routes taps according to the mode set with setType. setData hands the same list to
 * both this view and its adapter, so changing a bean's state and then calling notifyDataSetChanged
 * redraws the cell. In device mode a tap either toggles the batch check or opens a highlighted
 * popup whose radio buttons report a state choice through onItemClick. In put and recycle modes a
 * tap switches a cell between its base state and 7, adds or removes its overlay, and sends the
 * string list of selected positions to onGridClick. setData must come before any tap, and
 * setActivity before a single tap in device mode.
 */
package com.evtator.smartcampus.prizeMana;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.groupteach.MyGridView;
import com.evtator.smartcampus.prizeMana.guideview.GuideView;
import com.evtator.smartcampus.prizeMana.guideview.GuideViewHelper;
import com.evtator.smartcampus.prizeMana.guideview.LightType;
import com.evtator.smartcampus.prizeMana.guideview.style.CenterBottomStyle;
import com.evtator.smartcampus.view.CommonSimpleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrizeGridView extends RelativeLayout implements View.OnClickListener {

    // 柜格状态 1：可用 2：停用 3：损坏 4：占用(有奖品)
	private Context mContext;
	
	private RelativeLayout mainRl;
	
	private MyGridView prizeGv;
	
	private PrizeGridAdapter mAdapter;
	
	/**
	 * Replaced by setData; the adapter holds the same list, so state changes made here are what it
	 * draws.
	 */
	private List<PrizeGridBean> datas=new ArrayList<PrizeGridBean>();
	
	/**
	 * Set by callers; in device mode it makes taps toggle isCheck instead of opening the state
	 * popup.
	 */
	public boolean isBatch=false;

	private Activity mActivity;

	private CommonSimpleDialog popDialog;
	
	private ImageView topLeftGeidIv;
	
	/**
	 * Compared with equals against the TYPE_ constants; in the default TYPE_PRIZE mode a tap
	 * changes nothing but still refreshes the grid.
	 */
	private String viewType=TYPE_PRIZE;
	
	public static String TYPE_PRIZE="Prize";
	public static String TYPE_PRIZE_DEVICE="PrizeDevice";
	public static String TYPE_PRIZE_PUT="PrizePut";
	public static String TYPE_PRIZE_RECYCLE="PrizeRecycle";
	
	/**
	 * Maps a cell position to the overlay image added on mainRl, so delOpenView and removeViews
	 * can find it again; addTopOpenView may use -1 as a key.
	 */
	public Map<Integer, ImageView> openViews=new HashMap<>();
	
	/**
	 * Selected cell indices stored as strings; remove(""+position) therefore calls remove(Object)
	 * and drops the value, not the item at that index.
	 */
	private List<String> positions=new ArrayList<>();

	private OnItemListener onItemListener;
	
	public interface OnItemListener{
		//设备管理  柜格状态选择  type:1-可用  2-停用  3-故障
		void onItemClick(int position,int type);
		//奖品投放/回收  柜格点击事件
		void onGridClick(List<String> positions,int position);
		//更换奖品时回调
		void onRecycleClick(List<String> positions,int position);
	}

	private PrizeGridBean topLeftBean,topRightBean;

	/**
	 * When false, every tap except on cell 8 only shows a toast.
	 */
	public boolean isConnection=true;
	
	/**
	 * Used only to post runnables to the main thread; it handles no messages itself.
	 */
	private Handler mHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
		}
		
	};
	
    public PrizeGridView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PrizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PrizeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

	/**
	 * Inflates the layout into this view, looks up its parts, and wires the grid tap handler that
	 * holds all the mode logic.
	 */
	private void init() {
		// attachToRoot is true, so the views found below are children of this layout.
		LayoutInflater.from(mContext).inflate(R.layout.prize_grid_layout, this,true);
		
		mainRl=(RelativeLayout) findViewById(R.id.main_rl);

		prizeGv=(MyGridView) findViewById(R.id.prize_gv);
		
		topLeftBean=new PrizeGridBean();
		topRightBean=new PrizeGridBean();

		topLeftBean.state=1;
		topRightBean.state=1;
		
		// Kept as a field because its height offsets the overlay position in addOpenView.
		topLeftGeidIv = (ImageView) findViewById(R.id.left_geid_iv);
		ImageView topRightGeidIv = (ImageView) findViewById(R.id.right_geid_iv);
		
		topLeftGeidIv.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		
		topRightGeidIv.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		
		prizeGv.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView, final int position, long id) {
                
				// 第9格为设备位置，不可点击
				if (position==8){
					// Cell 8 is the device slot and is ignored before the connection check is
					// made.
					return;
				}

				if (!isConnection){
					ToastUtils.showShortToast("请先连接兑奖柜设备");
					return;
				}

				
				if(viewType.equals(TYPE_PRIZE_DEVICE)){
					
					// In device mode an occupied cell cannot change state until its prize is
					// recycled.
					if (datas.get(position).state==4){
						showPop("柜格占用状态，请先回收奖品");
						return;
					}
					
					if (isBatch){
						
						// Toggles the cell for batch selection; getSelData later collects the
						// checked beans.
						datas.get(position).isCheck=!datas.get(position).isCheck;
						
					}else{
						Log.e("run", "position==="+position);
						
						// 底部柜格先滚动到底部再显示
						if (position > 27 && scrollView!=null) {
							
							// For cells past index 27 the scroll is posted first and the popup 500
							// ms later, so the highlight is placed where the cell sits after
							// scrolling.
							mHandler.post( new Runnable() {
								
								public void run() {
									scrollView.fullScroll(View.FOCUS_DOWN);
								}
							});

							
							mHandler.postDelayed( new Runnable() {
								
								public void run() {
									showItem(itemView, position);
								}
							}, 500);
						
						}else
							showItem(itemView, position);
						
					}
					
				}else if(viewType.equals(TYPE_PRIZE)){
					
					
				}else if(viewType.equals(TYPE_PRIZE_PUT)){
					
					//奖品投放 选择
					if (datas.get(position).state==1){
						
						// Selecting an available cell for putting: it is marked 7, gets an
						// overlay, and the full selection is reported.
						datas.get(position).state=7;
						addOpenView(position, itemView);
						positions.add(""+position);
						
						if(onItemListener!=null)
							onItemListener.onGridClick(positions, position);
						
					}else if (datas.get(position).state==3){
						showPop("该柜格不可用，请重新选择柜格投放");
					}else if (datas.get(position).state==2){
						showPop("该柜格不可用，请重新选择柜格投放");
					}else if (datas.get(position).state==4){
						// An occupied cell asks for confirmation; showPop2 selects it only if the
						// user agrees to replace the prize.
						showPop2("该柜格已有奖品，是否需要更换奖品？", "更换", position, itemView);
					}else if (datas.get(position).state==7){
						// A second tap on a selected cell undoes it and restores state 1.
						datas.get(position).state=1;
						delOpenView(position);
						positions.remove(""+position);
						
						if(onItemListener!=null)
							onItemListener.onGridClick(positions, position);
						
					}
					
				}else if(viewType.equals(TYPE_PRIZE_RECYCLE)){
					//奖品回收选择
					if (datas.get(position).state==4){
						
						// Recycling mirrors putting: occupied (4) becomes 7 when selected and goes
						// back to 4 on a second tap.
						datas.get(position).state=7;
						addOpenView(position, itemView);
						
						positions.add(""+position);
						
						if(onItemListener!=null)
							onItemListener.onGridClick(positions, position);
						
					}else if (datas.get(position).state==3){
						showPop("该柜格不可用，请重新选择柜格回收");
					}else if (datas.get(position).state==2){
						showPop("该柜格不可用，请重新选择柜格回收");
					}else if (datas.get(position).state==1){
						showPop("该柜格未投放奖品，请重新选择柜格回收");
					}else if (datas.get(position).state==7){
						datas.get(position).state=4;
						delOpenView(position);
						
						positions.remove(""+position);
						
						if(onItemListener!=null)
							onItemListener.onGridClick(positions, position);

					}
					
				}
				
				// Runs after every mode, including taps that only showed a dialog.
				mAdapter.notifyDataSetChanged();
				
			}
		});
		
	}
	
	/**
	 * Builds a new dialog each time and replaces popDialog; the listener given to it only
	 * dismisses it.
	 */
	private void showPop(String msg){
		
		popDialog=new CommonSimpleDialog(mContext,msg, "取消", "确定", new OnClickListener() {
			
			@Override
			public void onClick(View dialogView) {
				
				popDialog.dismiss();
				
			}
		});

		popDialog.show();
		
	}
	
	/**
	 * On confirmation with the text "更换" the cell is selected as in put mode, then both
	 * onGridClick and onRecycleClick are called, in that order.
	 */
	private void showPop2(String msg,final String rightText,final int position,final View view){
		
		popDialog=new CommonSimpleDialog(mContext,msg, "取消", rightText, new OnClickListener() {
			
			@Override
			public void onClick(View dialogView) {
				
				if (rightText.equals("更换")){
					
					popDialog.dismiss();
				
					datas.get(position).state=7;
					addOpenView(position, view);
					positions.add(""+position);
					
					if(onItemListener!=null){
						onItemListener.onGridClick(positions, position);
						onItemListener.onRecycleClick(positions, position);
					}
				}else{
					popDialog.dismiss();
				}
			}
		});

		popDialog.show();
		
	}
	
	/**
	 * Left margin is the view's left for position -1, otherwise its width; the top sits 10 px
	 * above the view's top.
	 */
	private void addTopOpenView(int position,ImageView view){

		int[] location = new int[2];
		view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
		
		ImageView openView=new ImageView(mContext);
		openView.setImageResource(R.drawable.prize_grid_storage_open);
		
		LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		layoutParams.setMargins(position==-1 ? view.getLeft() :view.getWidth(), view.getTop()-10, 0, 0);
		
		openViews.put(position, openView);
		
		mainRl.addView(openView, layoutParams);
		
	}
	
	/**
	 * Removes the overlay for that position from the layout, then drops its map entry.
	 */
	private void delOpenView(int position){
		mainRl.removeView(openViews.get(position));
		
		openViews.remove(position);
	}
	
	private void addOpenView(int position,View view){

		int[] location = new int[2];
		view.getLocationInWindow(location);
		
		ImageView openView=new ImageView(mContext);
		openView.setImageResource(R.drawable.prize_grid_open);
		
		LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Offsets come from the cell's position inside the grid: top = topLeftGeidIv height + cell
		// top − 15, so with 120 and 200 the overlay starts 305 px below mainRl's top.
		layoutParams.setMargins(view.getLeft(), topLeftGeidIv.getHeight()+view.getTop()-15, 0, 0);
		
		openViews.put(position, openView);
		
		mainRl.addView(openView, layoutParams);
		
	}
	
	@Override
	public void onClick(View view) {
		view.getId();
	}
	
	/**
	 * Highlights the tapped cell with GuideViewHelper on mActivity and shows the state popup
	 * centred below it.
	 */
	private void showItem(View view,final int position){
		 
		View v = LayoutInflater.from(mContext).inflate( R.layout.guide_pop_layout,  this , false);
		
        final GuideViewHelper helper =  new GuideViewHelper( mActivity );
        helper.addView(view,new CenterBottomStyle(v, -20))

        .type(LightType.Rectangle)
        .onDismiss(new GuideView.OnDismissListener() {
             @Override
             public void dismiss() {
             }
        }).show();
        
        helper.getGuideView().setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View guideView) {
				helper.getGuideView().showHighLight();
				
			}
		});
		
		final RadioButton enableRb = (RadioButton)v.findViewById( R.id.enable_rb );
		RadioButton disableRb = (RadioButton)v.findViewById( R.id.disable_rb );
		RadioButton faultRb = (RadioButton)v.findViewById( R.id.fault_rb );
		
		//1:可用 2:停用 3:损坏
		if (position!=-1 && position!=-2){
			
			// The current state is checked before the change listener is attached, so this initial
			// check reports nothing.
			if(datas.get(position).state==1)
				enableRb.setChecked(true);
			else if (datas.get(position).state==2)
				disableRb.setChecked(true);
			else if (datas.get(position).state==3)
				faultRb.setChecked(true);
			
		}
		
		RadioGroup radioGroup=(RadioGroup) v.findViewById( R.id.radioGroup );
		
		radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (position!=-1 && position!=-2){
					
					// Radio choices map to codes 1, 2 and 3, the same codes as cell states; the
					// grid data is not changed here, and setDataState is what updates a cell and
					// redraws.
					if (checkedId==R.id.enable_rb){
						if(onItemListener!=null)
							onItemListener.onItemClick(position,1);
					}
					else if (checkedId==R.id.disable_rb){
						if(onItemListener!=null)
							onItemListener.onItemClick(position,2);
					}
					else if (checkedId==R.id.fault_rb){
						if(onItemListener!=null)
							onItemListener.onItemClick(position,3);
					}
					
				}else{
					if (checkedId==R.id.enable_rb){
						if(onItemListener!=null)
							onItemListener.onItemClick(position,1);
					}
					else if (checkedId==R.id.disable_rb){
						if(onItemListener!=null)
							onItemListener.onItemClick(position,2);
					}
					else if (checkedId==R.id.fault_rb){
						if(onItemListener!=null)
							onItemListener.onItemClick(position,3);
					}
				}
				
				
				// Shows the highlight again after each choice.
				helper.getGuideView().showHighLight();
				
			}
		});
   
	}
	
	/**
	 * Creates a new adapter with the default type, so occupied cells are drawn with the filled
	 * background.
	 */
	public void setData(List<PrizeGridBean> data){
		
		datas=data;
		
		mAdapter=new PrizeGridAdapter(mContext, datas);
		
		prizeGv.setAdapter(mAdapter);
		
	}
	
	/**
	 * A type other than -1 makes occupied cells show their award images.
	 */
	public void setData(List<PrizeGridBean> data,int type){
		
		datas=data;
		
		mAdapter=new PrizeGridAdapter(mContext, datas,type);
		
		prizeGv.setAdapter(mAdapter);
		
	}
	
	public void setDataState(int position,int state){
		
		// Skips the change when setData has not yet run or the position is past the end of the
		// list.
		if(mAdapter!=null && datas!=null && datas.size()>position){
			
			datas.get(position).state=state;
			
			mAdapter.notifyDataSetChanged();
			
		}
		
	}
	
	/**
	 * Returns the checked beans in grid order, in a new list.
	 */
	public List<PrizeGridBean> getSelData(){
		
		List<PrizeGridBean> list=new ArrayList<PrizeGridBean>();
		
		for(int i=0;i<datas.size();i++){
			
			if(datas.get(i).isCheck)
				list.add(datas.get(i));
			
		}
		
		return list;
		
	}
	
	public void setActivity(Activity activity) {
		
		mActivity=activity;
		
	}
	
	public void setType(String type) {
		
		viewType=type;
		
	}
	
	public void setOnItemListener(OnItemListener onItemListener) {
		this.onItemListener=onItemListener;
	}
	
	/**
	 * Removes every overlay but leaves positions and the cells' states as they are; clearSel
	 * clears positions only.
	 */
	public void removeViews() {
		
		for(Map.Entry<Integer, ImageView> entry : openViews.entrySet()) {
			mainRl.removeView(entry.getValue());
		}
		
		openViews.clear();
		
	}
	
	public void clearSel(){
		
		if(positions!=null)
			positions.clear();
		
	}
	
	/**
	 * Undoes one selection from outside the view and sets the cell back to state 1; it returns how
	 * many remain, so with "3" and "5" selected, delSel(5) returns 1.
	 */
	public int delSel(int position){
		
		if(positions.contains(""+position)){
			
			positions.remove(""+position);
			
			delOpenView(position);
			
			datas.get(position).state=1;
			
			mAdapter.notifyDataSetChanged();
			
		}
		
		return positions.size();
	}
	
	/**
	 * Set by the caller; while it is null, taps on lower cells open the popup without scrolling.
	 */
	public ScrollView scrollView;
	
}
