/*
 * Binds one parent row of a switch tree list. It splits the parent's child terminals by lock owner
 * and by terminal id prefix, counts switch states per group, and shows those counts, a title total
 * and a lock icon. bindView must run before any click is handled, because it stores the DataBean
 * and the listener that the shared click handler reads; rows whose type is not 2 stop after that.
 * The row shows one box when only one group has terminals, or two when both do: box 1 then holds
 * the normal switches and box 2 the air switches. Clicks on the buttons, the lock icon and the
 * history icon reach the ItemClickListener with a SwtchCtrlType that names the action.
 */
package com.evtator.smartcampus.swtchCtrl.treeAdapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.Lockinfo;
import com.evtator.inforelease.json.TerminalListSwtchBean;
import com.evtator.inforelease.json.TerminalListdatasBean;

import java.util.ArrayList;

public class ParentHolerNew extends BaseViewHolder {

    static String Tag = "ParentHolerNew";
    private Context mContext;
    private View view;
    private TextView title;

    /**
     * Box2 and div become visible only when both terminal groups are non-empty.
     */
    private ViewGroup Box1,Box2;
    private View div;

    private TextView box1TotalTextView;
    private TextView box1FailTextView;
    private TextView box1OpenTextView;
    private Button box1AllOpen;
    private Button box1AllClose;

    private TextView box2TotalTextView;
    private TextView box2FailTextView;
    private TextView box2OpenTextView;
    private Button box2AllOpen;
    private Button box2AllClose;


    private ImageView swtchLock;
    private  ImageView swtchOpHist;

    private ConstraintLayout mContainer;

    /**
     * Set in bindView and read by makeTypeDatas and by the click handler.
     */
    private DataBean dataBean;

    private ItemClickListener mItemListener;
    /**
     * True only in the air-only case; it makes box 1's buttons send AirOpen/AirClose instead of
     * NormalOpen/NormalClose.
     */
    private boolean mBox1AirType = false;

    /**
     * Switch tallies for normal terminals, rebuilt by makeTypeDatas on each bind: status 0 adds to
     * closeCount, 1 to openCount and 2 to errCount.
     */
    private int normalCount = 0;
    private int errCount = 0;
    private int openCount = 0;
    private int closeCount= 0;

    /**
     * The same tallies for the air-switch terminals.
     */
    private int airCount = 0;
    private int airErrCount= 0;
    private int airOpenCount= 0;
    private int airCloseCount= 0;


    /**
     * One handler shared by all six clickable views; it compares the clicked id against each
     * view's id in turn.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(Tag,"view "+view.getId());
            int viewId = view.getId();
            if(viewId == swtchOpHist.getId()){
                mItemListener.onSwtchCtrlDelegate(dataBean,SwtchCtrlType.SwtchOpHist);
            }else if (viewId == swtchLock.getId()){
                Log.d(Tag,"swtchLock clicked");
                // A lock on any child, whether the user's own or another user's, makes the icon
                // send an unlock request; only a parent with no locked children sends a lock
                // request.
                if(dataBean.otherLockCount > 0 || dataBean.selfLockCount > 0) {
                    mItemListener.onSwtchCtrlDelegate(dataBean,SwtchCtrlType.SwtchUnLock);
                }else{
                    mItemListener.onSwtchCtrlDelegate(dataBean,SwtchCtrlType.SwtchLock);
                }
            }else if (viewId == box1AllOpen.getId()) {
                Log.d(Tag, "All open");
                // Highlights the pressed button and resets its partner, so the pair shows which
                // bulk action was last sent until bindView resets both.
                box1AllOpen.setBackgroundResource(R.drawable.swtch_btn_open);
                box1AllClose.setBackgroundResource(R.drawable.swtch_btn_right);
                if(mBox1AirType){
                    mItemListener.onSwtchCtrlDelegate(dataBean,SwtchCtrlType.AirOpen);
                }else{
                    mItemListener.onSwtchCtrlDelegate(dataBean,SwtchCtrlType.NormalOpen);
                }
            }else if (viewId == box1AllClose.getId()){
                box1AllOpen.setBackgroundResource(R.drawable.swtch_btn_left);
                box1AllClose.setBackgroundResource(R.drawable.swtch_btn_close);
                if(mBox1AirType){
                    mItemListener.onSwtchCtrlDelegate(dataBean,SwtchCtrlType.AirClose);
                }else{
                    mItemListener.onSwtchCtrlDelegate(dataBean,SwtchCtrlType.NormalClose);
                }
                Log.d(Tag,"All close");
            }else if (viewId == box2AllOpen.getId()) {
                box2AllOpen.setBackgroundResource(R.drawable.swtch_btn_open);
                box2AllClose.setBackgroundResource(R.drawable.swtch_btn_right);
               mItemListener.onSwtchCtrlDelegate(dataBean,SwtchCtrlType.AirOpen);
                Log.d(Tag,"All open2");
            }else if (viewId == box2AllClose.getId()){
                box2AllOpen.setBackgroundResource(R.drawable.swtch_btn_left);
                box2AllClose.setBackgroundResource(R.drawable.swtch_btn_close);
                mItemListener.onSwtchCtrlDelegate(dataBean,SwtchCtrlType.AirClose);
                Log.d(Tag,"All close2");
            }

        }
    };

    /**
     * Looks up every child view once here; bindView only updates them.
     */
    public ParentHolerNew(Context mContext , View itemView) {
        super(itemView);
        this.mContext = mContext;
        view = itemView;
        title = (TextView)view.findViewById(R.id.cellTitle);

        Box1 = (ViewGroup)view.findViewById(R.id.box1);
        Box2 = (ViewGroup)view.findViewById(R.id.box2);
        div = view.findViewById(R.id.div);


        box1TotalTextView = view.findViewById(R.id.totalCount);
        box1FailTextView = view.findViewById(R.id.textView8);
        box1OpenTextView = view.findViewById(R.id.textViewOpenCount2);
        box1AllOpen = view.findViewById(R.id.button);
        box1AllClose = view.findViewById(R.id.button3);


        box2TotalTextView = view.findViewById(R.id.swtichTotalText1);
        box2FailTextView = view.findViewById(R.id.textFail1);
        box2OpenTextView = view.findViewById(R.id.textOpenCount1);
        box2AllOpen = view.findViewById(R.id.buttonAllOpen1);
        box2AllClose = view.findViewById(R.id.buttonAllClose1);

        swtchLock = (ImageView)view.findViewById(R.id.swtchlock);
        swtchOpHist = (ImageView)view.findViewById(R.id.swtchOpHist);

        mContainer = view.findViewById(R.id.linearLayout);

    }

    /**
     * Returns true only when the terminal has lock info with a positive lock user id that differs
     * from the logged-in user; missing lockInfo or an id of 0 counts as unlocked, and a lock by
     * user 7 while user 7 is logged in gives false.
     */
    public static boolean lockByOtherUser(TerminalListdatasBean terminaldata){
        int userID = InfoReleaseApplication.authenobjData.userId;
        if(terminaldata.lockInfo!=null &&  terminaldata.lockInfo.lockuserid > 0 && terminaldata.lockInfo.lockuserid != userID){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Rebuilds every derived list and counter on the DataBean and in this holder from
     * dataBean.childBean, so a holder bound again does not carry values over from an earlier row.
     */
    private void makeTypeDatas(){
        if(dataBean!=null) {
            // Fresh lists on each call keep repeated binds from appending duplicates.
            dataBean.tSelfLockIds = new ArrayList<>();
            dataBean.unLockIds = new ArrayList<>();
            dataBean.otherLockCount = 0;
            dataBean.selfLockCount = 0;
            dataBean.mAirTerminalList = new ArrayList<>();
            dataBean.mNormalTerminalList = new ArrayList<>();
            int userID = InfoReleaseApplication.authenobjData.userId;

            for( DataBean child : dataBean.childBean){

               Lockinfo lockInfo=  child.mTerminaldata.lockInfo;
               // A child with no lockInfo or with lockuserid 0 goes into unLockIds; a lock by
               // another user is only counted, and its id is not kept.
               if(lockInfo!=null && lockInfo.lockuserid > 0){
                   if(lockInfo.lockuserid == userID){
                       dataBean.selfLockCount += 1;
                       dataBean.tSelfLockIds.add(child.mTerminaldata.terminalid);
                   }else {
                       dataBean.otherLockCount += 1;
                   }
               }else{
                   dataBean.unLockIds.add(child.mTerminaldata.terminalid);
               }

               // terminals with the S1912 prefix are air switches
               if(child.mTerminaldata.terminalid.startsWith("S1912")){
                   dataBean.mAirTerminalList.add(child.mTerminaldata);
               }else{
                   dataBean.mNormalTerminalList.add(child.mTerminaldata);
               }
            }
        }

        // The counters must be reset before both loops, because this holder can be bound more than
        // once.
        airCount = 0;
        airErrCount= 0;
        airOpenCount= 0;
        airCloseCount= 0;

        normalCount = 0;
        errCount = 0;
        openCount = 0;
        closeCount= 0;

        if (dataBean.mAirTerminalList != null) {
            for (TerminalListdatasBean terminaldata : dataBean.mAirTerminalList) {
                if(terminaldata.mswtchs != null) {
                    // Counts switches, not terminals: two air terminals with 3 and 2 switches give
                    // airCount 5. A status outside 0 to 2 adds only to the total, so the three
                    // parts can add up to less than it.
                    for (TerminalListSwtchBean toggle : terminaldata.mswtchs) {
                        airCount++;
                        if (toggle.status == 0) {
                            airCloseCount++;
                        } else if (toggle.status == 1) {
                            airOpenCount++;
                        } else if (toggle.status == 2) {
                            airErrCount++;
                        }
                    }
                }
            }
        }


        if (dataBean.mNormalTerminalList != null) {
            for (TerminalListdatasBean terminaldata : dataBean.mNormalTerminalList) {
                if(terminaldata.mswtchs != null) {
                    for (TerminalListSwtchBean toggle : terminaldata.mswtchs) {
                        normalCount++;
                        if (toggle.status == 0) {
                            closeCount++;
                        } else if (toggle.status == 1) {
                            openCount++;
                        } else if (toggle.status == 2) {
                            errCount++;
                        }
                    }
                }
            }
        }

    }

    /**
     * Stores the row and the listener before the type check, so the click handler always sees the
     * latest bind; only type 2 rows go on to compute counts and refresh the views.
     */
    public void bindView(final DataBean dataBean, int position, final ItemClickListener listener){
        this.dataBean = dataBean;
        mItemListener = listener;
        if(dataBean.type != 2){
            return;
        }

        makeTypeDatas();
        // The icon shows locked if any child is locked by anyone; the same test decides lock or
        // unlock in the click handler.
        if(this.dataBean.otherLockCount > 0 || this.dataBean.selfLockCount > 0){
            swtchLock.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.swtchlock,null));
        }else{
            swtchLock.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.swtchunlock,null));
        }



        String parentTitle =  dataBean.pName;
        // The title adds the total switch count, e.g. the name followed by "(5)" for 3 normal and
        // 2 air switches.
        int total = airCount +normalCount;
        String countString = "(" +  Integer.toString(total)+ ")";
        parentTitle += countString;
        title.setText(parentTitle);
        // Tapping the row container asks the listener for the detail view of this parent.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Tag,"ON click");
                listener.onSwtchCtrlDelegate(dataBean,SwtchCtrlType.Detail);
            }
        });

        // Resets both button pairs to the neutral look; otherwise a highlight from an earlier
        // click would stay.
        box1AllClose.setBackgroundResource(R.drawable.swtch_btn_right);
        box1AllOpen.setBackgroundResource(R.drawable.swtch_btn_left);

        box2AllClose.setBackgroundResource(R.drawable.swtch_btn_right);
        box2AllOpen.setBackgroundResource(R.drawable.swtch_btn_left);


        box1AllOpen.setOnClickListener(mListener);
        box1AllClose.setOnClickListener(mListener);
        box2AllOpen.setOnClickListener(mListener);
        box2AllClose.setOnClickListener(mListener);
        swtchLock.setOnClickListener(mListener);
        swtchOpHist.setOnClickListener(mListener);

        // Branches on terminal counts, not switch counts, so a group whose terminals have no
        // switches still takes box 1, with zero counts.
        int normalCnt = dataBean.mNormalTerminalList.size();
        int airCnt = dataBean.mAirTerminalList.size();
        // With no child terminals nothing below runs, so the box texts, the visibility and
        // mBox1AirType keep their values from any earlier bind.
        if(normalCnt == 0 && airCnt == 0){
            Log.d(Tag,"no datas");
        }else{
            // Air terminals only: box 1 shows the air counts under the air label, and its buttons
            // send air actions.
            if(normalCnt == 0){
                div.setVisibility(View.INVISIBLE);
                Box2.setVisibility(View.INVISIBLE);

                mBox1AirType = true;

                box1TotalTextView.setText("空开数:"+ Integer.toString(airCount));
                box1FailTextView.setText("故障:"+Integer.toString(airErrCount));
                box1OpenTextView.setText("开:"+Integer.toString(airOpenCount) +" 关:"+Integer.toString(airCloseCount));

            }else if(airCnt == 0){
                // Normal terminals only: box 1 shows the normal counts, and box 2 stays hidden.
                mBox1AirType = false;

                div.setVisibility(View.INVISIBLE);
                Box2.setVisibility(View.INVISIBLE);

                box1TotalTextView.setText("开关数:"+ Integer.toString(normalCount));
                box1FailTextView.setText("故障:"+Integer.toString(errCount));
                box1OpenTextView.setText("开:"+Integer.toString(openCount) +" 关:"+Integer.toString(closeCount));
            }else{
                // Both groups are present: box 1 holds the normal switches, box 2 the air
                // switches, and the divider is shown.
                if(airCnt !=0 && normalCnt != 0){
                    mBox1AirType = false;

                    div.setVisibility(View.VISIBLE);
                    Box2.setVisibility(View.VISIBLE);

                    box1TotalTextView.setText("开关数:"+ Integer.toString(normalCount));
                    box1FailTextView.setText("故障:"+Integer.toString(errCount));
                    box1OpenTextView.setText("开:"+Integer.toString(openCount) +" 关:"+Integer.toString(closeCount));

                    box2TotalTextView.setText("空开数:"+ Integer.toString(airCount));
                    box2FailTextView.setText("故障:"+Integer.toString(airErrCount));
                    box2OpenTextView.setText("开:"+Integer.toString(airOpenCount) +" 关:"+Integer.toString(airCloseCount));
                }
            }

        }




    }


}
