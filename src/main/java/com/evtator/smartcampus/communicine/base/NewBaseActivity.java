/*
 * Supplies common behavior for the app's activities: window and status bar setup in onCreate,
 * cached screen and status bar sizes, toast and loading dialog helpers, class-based navigation
 * shortcuts, and a touch filter that drops repeated taps. Back key presses are routed through
 * executeKeyDownBack so subclasses can intercept them. The loading dialog is created on first show
 * and reused, and both show and hide do nothing once checkActivityFinish reports the activity is
 * finishing or destroyed. Several methods are empty hooks for subclasses.
 */
package com.evtator.smartcampus.communicine.base;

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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.Utils;

import java.lang.reflect.Field;

public class NewBaseActivity extends FragmentActivity {
    /**
     * Resolves to the runtime subclass's full name, so each subclass gets its own tag.
     */
    protected final String TAG = getClass().getName();

    protected int mResultCode = 0;

    protected boolean mIsFirst = true;
    private Dialog loadDialog;
    /**
     * The sizes below are filled lazily, with 0 meaning not yet computed, so a failed or zero
     * lookup is retried on the next call.
     */
    private int mStatusHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mTitleHeight;
    /**
     * Time of the last ACTION_DOWN allowed through dispatchTouchEvent; starting at 0 lets the
     * first touch always pass.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView call, which is why subclasses call super.onCreate
        // before setting their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /** android M黑色状态栏调整 */
        if (Build.VERSION.SDK_INT >= 23) {
            // Asks for dark status bar icons, a flag available from API 23; this call replaces the
            // whole system UI flag set.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Utils.init(this);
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
     * 隐藏软键盘
     */
    public void hideKeyBoard() {
        try {
            View focusView = getWindow().getDecorView().findFocus();
            if(null != focusView) {
                // Looks the focused view up again by its id and hides the keyboard only when that
                // lookup yields an EditText; any exception is printed and swallowed.
                View editText = findViewById(focusView.getId());
                if (editText instanceof EditText) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);// 获取系统键盘
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 状态栏高度
     *
     * @return int
     */
    public int statusHeight() {
        // Reads the status_bar_height resource id from the platform's internal dimen class by
        // reflection, then converts it to pixels; on any failure the value stays 0.
        if (mStatusHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Field field = c.getField("status_bar_height");
                Object obj = c.newInstance();
                int x = Integer.parseInt(field.get(obj).toString());
                mStatusHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mStatusHeight;
    }

    /**
     * 获取设备宽度
     *
     * @return int
     */
    public int screenWidth() {
        // The first measured width is kept, so later calls return it even after a rotation or size
        // change.
        if (mScreenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
        }
        return mScreenWidth;
    }

    /**
     * 获取设备高度
     *
     * @return int
     */
    public int screenHeight() {
        // Cached like the width: the first measured height is returned from then on.
        if (mScreenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenHeight = dm.heightPixels;
        }
        return mScreenHeight;
    }

    public void onHomeWatcherReceiver(Context context, Intent intent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through executeKeyDownBack so subclasses can override that alone;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return executeKeyDownBack(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    protected boolean executeKeyDownBack(int keyCode, KeyEvent event) {
        // Calls FragmentActivity's onKeyDown directly, skipping this class's override, so there is
        // no recursion back into onKeyDown.
        return super.onKeyDown(keyCode, event);
    }

    public void showUpload(String message) {
    }

    /**
     * 显示加载提示
     *
     * @param resid int
     */
    public void showUpload(int resid) {
        // Resolves the string resource and hands it to showUpload(String), which does nothing here
        // unless a subclass overrides it.
        showUpload(NewBaseActivity.this.getString(resid));
    }

    /**
     * 关闭加载提示
     */
    public void hideUpload() {
    }

    /**
     * 提示消息
     *
     * @param resid int
     */
    public void showToast(int resid) {
        Toast.makeText(NewBaseActivity.this, resid, Toast.LENGTH_SHORT).show();
    }


    /**
     * 提示消息
     *
     * @param message String
     */
    public void showToast(String message) {
        Toast.makeText(NewBaseActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    public void drawableLeft(TextView mtextview,int resid) {
        mtextview.setVisibility(TextView.VISIBLE);
        mtextview.setText("");
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to the
        // intrinsic size first; the text was cleared so only the icon shows.
        Drawable icon = getResources().getDrawable(resid);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        mtextview.setCompoundDrawables(icon, null, null, null);
    }
    public void drawableRight(TextView mtextview,int resid) {
        mtextview.setVisibility(TextView.VISIBLE);
        mtextview.setText("");
        Drawable icon = getResources().getDrawable(resid);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        mtextview.setCompoundDrawables(null, null, icon, null);
    }

    public void textColor(TextView mtextview,int resid) {
        // resid is a color resource id, which is resolved to a color value here.
        mtextview.setTextColor(getResources().getColor(resid));
    }


    /**
     * 跳转到登录界面,需要子类实现跳转和代处理事件
     */
    public void jumpToLoginActivity(int requestCode) {


    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * 界面跳转
     *
     * @param clazz Class
     */
    public void startActivity(Class<?> clazz) {
        // Passes a null bundle, so no extras are added.
        startActivity(clazz, null);
    }

    /**
     * 界面跳转
     *
     * @param clazz  Class
     * @param bundle bundle
     */
    public void startActivity(Class<?> clazz, Bundle bundle) {
        // Builds an explicit intent for the given class; the bundle's entries are added as extras
        // only when it is non-null.
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Goes through the startActivity(Intent) override, so every class-based launch shares that
        // one entry point.
        startActivity(intent);
    }

    /**
     * 界面跳转返回值
     *
     * @param clazz       Class
     * @param requestCode int
     */
    public void startActivityForResult(Class<?> clazz, int requestCode) {
        startActivityForResult(clazz, null, requestCode);
    }

    /**
     * 界面跳转返回值
     *
     * @param clazz       Class
     * @param bundle      bundle
     * @param requestCode int
     */
    public void startActivityForResult(Class<?> clazz, Bundle bundle, int requestCode) {
        // Same construction as startActivity(Class, Bundle), but launched for a result under
        // requestCode.
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void finish(boolean transition) {
        super.finish();

    }

    /**
     * 状态栏图标和字体 黑色设置
     */
    public void setStatusBarUI() {
        if (Build.VERSION.SDK_INT >= 23) {
            // LAYOUT_FULLSCREEN lets content draw under the status bar; it is combined with dark
            // icons because this call replaces any earlier system UI flags.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 设置android5.0以上状态栏 背景透明
     */
    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {//5.0及以上
            Window window = getWindow();
            // A status bar color only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // translucent status cleared, so both flag changes come before the transparent color
            // is applied.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * 隐藏弹窗
     */
    public void hideProgressDialog() {
        // Skipped once the activity is finishing or destroyed; otherwise the dialog is dismissed
        // only while it is showing.
        if (checkActivityFinish())
            return;
        if (loadDialog != null && loadDialog.isShowing())
            loadDialog.dismiss();
    }

    /**
     * 显示弹窗
     */
    public void showProgressDialog() {
        if (checkActivityFinish())
            return;
        // Created on first use and reused afterward; setCancelable(false) stops the back key from
        // closing it, so hideProgressDialog is how it gets dismissed.
        if (null == loadDialog) {
            loadDialog = new Dialog(this, R.style.load_dialog_style);
            loadDialog.setContentView(R.layout.load_dialog_layout);
            loadDialog.setCancelable(false);
            loadDialog.show();
        } else {
            if (!loadDialog.isShowing())
                loadDialog.show();
        }
    }

    public boolean checkActivityFinish() {
        boolean result = false;
        // The do-while(false) serves as a block that break can leave early, and either condition
        // yields true; isDestroyed is only checked on API 21 and above, so below that only
        // isFinishing decides.
        do {
            if (isFinishing()) {
                result = true;
                break;
            }
            //检测Activity是否销毁了
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isDestroyed()) {
                result = true;
                break;
            }
        } while (false);

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        //解决按钮快速点击问题
        //1、判断事件类型是否是按下
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true consumes the down event without dispatching it to any view, so the
            // repeated tap does not register.
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 解决按钮快速点击问题
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: a down at 1000 ms is accepted and stored; one at 1200 ms gives 200, is dropped
        // and leaves 1000 stored; one at 1350 ms gives 350 and is accepted. Dropped taps do not
        // move the window, and a negative gap from a clock change is accepted and stored.
        long timeD = time - mLastClickTime;
        if (0 <= timeD && timeD <= 300) {
            return true;
        } else {
            mLastClickTime = time;
            return false;
        }
    }
}
