/*
 * Base FragmentActivity that gives subclasses shared UI helpers: hiding the soft keyboard, cached
 * screen and status bar sizes, toasts, compound drawables, intent-building startActivity
 * shortcuts, a status bar style and a reusable blocking progress dialog. Every touch passes
 * through dispatchTouchEvent, which drops an ACTION_DOWN arriving within 300 ms of the last
 * accepted one. The back key is routed to executeKeyDownBack, so subclasses override that hook
 * rather than onKeyDown. Both dialog helpers check checkActivityFinish first and share the single
 * loadDialog instance.
 */
package com.evtator.smartband.webViewWrapper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.smartband.R;

import java.lang.reflect.Field;

public class NewBaseActivity extends FragmentActivity {

	protected final String TAG = this.getClass().getName();
	protected int mResultCode = 0;
	protected boolean mIsFirst = true;
	/**
	 * Created on the first showProgressDialog call and then reused for the life of the activity.
	 */
	private Dialog loadDialog;
	/**
	 * Cached sizes in pixels; 0 means not yet computed, so a failed lookup leaves 0 and is retried
	 * on the next call.
	 */
	private int mStatusHeight;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mTitleHeight;
	/**
	 * Time in milliseconds of the last ACTION_DOWN let through; it starts at 0, so the first touch
	 * always passes.
	 */
	private long mLastClickTime;


	public NewBaseActivity(){
        mLastClickTime = 0L;
	}

	@Override
	protected void onCreate( Bundle arg0 ) {
		super.onCreate( arg0 );
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Resolves the focused view again by its id and hides the keyboard only when that view is an
	 * EditText; any exception is printed and swallowed.
	 */
	public void hideKeyBoard(){
        try {
            View view = getWindow().getDecorView().findFocus();
            if (view != null) {
             View et = NewBaseActivity.this.findViewById(view.getId());
             if (et instanceof EditText) {
                 InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(
					 Context.INPUT_METHOD_SERVICE);  
                 imm.hideSoftInputFromWindow( et.getWindowToken(), 0);
             }
            }
         } catch (Exception e) {
             e.printStackTrace();
         }
	}

    /**
     * Get status bar height
     *
     * @return
     */
    public int statusHeight(){
        // Reads the platform's internal dimen id by reflection and turns it into pixels; after the
        // first success the cached value is returned.
        if( mStatusHeight==0 ){
            try{
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                mStatusHeight = getResources().getDimensionPixelSize(x);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return mStatusHeight;
    }

    /**
     * Gets the screen width in pixels
     *
     * @return
     */
    public int screenWidth(){
        // Measured once and cached, so a later rotation or resize does not change the returned
        // width.
        if(mScreenWidth==0){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
        }
        return mScreenWidth;
    }

    /**
     * Gets the height of the screen in pixels
     *
     * @return
     */
    public int screenHeight(){
        // Cached like the width, so it keeps the height measured at the first call.
        if(mScreenHeight==0){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenHeight = dm.heightPixels;
        }
        return mScreenHeight;
    }

	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event) {
		// Only the back key is sent to the overridable hook; other keys go straight to the
		// framework.
		if( keyCode==KeyEvent.KEYCODE_BACK ){
			return executeKeyDownBack( keyCode , event );
		}
		return super.onKeyDown( keyCode , event );
		
	}

	/**
	 * Default back handling is the framework's; subclasses override this to intercept back
	 * presses.
	 */
	protected boolean executeKeyDownBack( int keyCode , KeyEvent event) {
		return super.onKeyDown( keyCode , event );
	}

	public void showUpload( int resid ) {
		showUpload( getString( resid ) );
	}
	
	public void showUpload( String upload ){
		
	}
	
	public void showToast( int resid ){
		Toast.makeText( this , resid , Toast.LENGTH_SHORT ).show();
	}
	
	public void showToast( String msg ){
		Toast.makeText( this , msg , Toast.LENGTH_SHORT ).show();
	}
	
	public void hideUpload(){
		
	}

	public void jumpToLoginActivity(int type) {

	}

	public void drawableLeft( TextView textview , int res ) {
		textview.setVisibility( View.VISIBLE );
		textview.setText( "" );
		Drawable left = getResources().getDrawable(res);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic
		// size here; without them the icon would draw at zero size.
		left.setBounds( 0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight() );
		textview.setCompoundDrawables( left , null, null, null);
	}

	public void drawableRight( TextView textview , int res ) {
		textview.setVisibility( View.VISIBLE );
		textview.setText( "" );
		Drawable right = getResources().getDrawable(res);
		right.setBounds( 0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight() );
		textview.setCompoundDrawables( null, null, right, null);
	}

	public void textColor( TextView view , int res ){
		view.setTextColor( getResources().getColor( res ) );
	}

	@Override
	public void startActivity( Intent intent ) {
		super.startActivity( intent );
	}

	public void startActivity( Class<?> cls ) {
		startActivity( cls , null );
	}
	
	/**
	 * A null bundle adds no extras; the intent goes through the overridden startActivity(Intent).
	 */
	public void startActivity( Class<?> cls , Bundle b ){
		Intent intent = new Intent();
		intent.setClass( this , cls );
		if( null!=b ){
			intent.putExtras( b );
		}
		startActivity( intent );
	}
	
	public void startActivityForResult( Class<?> cls , int requestcode) {
		startActivityForResult( cls , null , requestcode );
	}
	
	public void startActivityForResult( Class<?> cls , Bundle b , int requestcode ) {
		Intent intent = new Intent();
		intent.setClass( this , cls );
		if( null!=b ){
			intent.putExtras( b );
		}
		startActivityForResult( intent , requestcode );
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void finish( boolean include ) {
		super.finish();
	}


	public void setStatusBarUI(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			View decorView = getWindow().getDecorView();
			// The light flag needs API 23, so older devices are left unchanged; LAYOUT_FULLSCREEN
			// lets content draw under the status bar, and the call replaces any flags set before.
			int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			decorView.setSystemUiVisibility(option);
		}
	}

	public void hideProgressDialog(){
		// Skips dismissing when the activity is finishing or destroyed.
		if (checkActivityFinish()) {
			return;
		}
		if(loadDialog!=null&&loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	public void showProgressDialog(){
		if (checkActivityFinish()) {
			return;
		}
		if(loadDialog==null){
			loadDialog = new Dialog(this,R.style.load_dialog_style);
			loadDialog.setContentView(R.layout.load_dialog_layout);
			// Not cancelable, so the back key does not close it; only hideProgressDialog does.
			loadDialog.setCancelable(false);
			loadDialog.show();
		}else{
			// Repeated calls while the dialog is visible do nothing, so there is never a second
			// dialog.
			if(!loadDialog.isShowing()){
				loadDialog.show();
			}
		}
	}

	public boolean checkActivityFinish(){
		if (isFinishing()) {
			return true;
		}
		// Below Lollipop only isFinishing is consulted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return isDestroyed();
		}
		return false;
	}

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev){
        // Consuming ACTION_DOWN stops it from reaching any view; later events of that gesture are
        // still dispatched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isFastDoubleClick()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long delt = currentTime - mLastClickTime;
        // Example: last accepted at 1000 ms, a touch at 1200 gives 200 and is blocked; at 1350 it
        // gives 350, passes, and the time becomes 1350. Blocked touches do not move the time, and
        // a negative gap from a clock change passes.
        if ( delt >= 0 && delt <= 300) {
            return true;
        }
        mLastClickTime = currentTime;
        return false;
    }

    public void onHomeWatcherReceiver(Context context, Intent intent) {

	}
}
