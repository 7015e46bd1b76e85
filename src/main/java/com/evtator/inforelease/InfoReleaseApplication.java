/*
 * Holds app-wide statics on top of the Bluetooth application base: the application context, the
 * signed-in user, the Volley queue and image loader, and the parent-or-teacher flag. Android runs
 * onCreate before any activity of the process, and the static helpers that use mAppContext or
 * requestQueue rely on that order. Saved credentials live in one private preferences file, with
 * separate keys for each kind of user, and mFamilyVersion chooses which pair the getters read. The
 * session ends through returnToLogin, which clears authenobjData and restarts the launcher screen.
 */
package com.evtator.inforelease;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evtator.edurelease.R;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.remotecontrol.BluetoothApplication;
import com.evtator.utils.BaiscUrlUtils;
import com.evtator.widgets.Toast;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The session and the shared network objects of the app. At start it reads the server setting
 * (assets/serveraddress.txt) and makes the request queue and the image loader.
 */
public class InfoReleaseApplication extends BluetoothApplication {
    /**
     * Extra of the sign-in screen's intent: whether it may sign in again by itself with the saved
     * name and password.
     */
    public static final String EXTRA_AUTO_LOGIN = "InfoReleaseApplication.AUTO_LOGIN";

    /**
     * Name of the one private preferences file that holds both the teacher and the parent
     * credentials.
     */
    private static final String USER_INFO = "user_info";
    // The same settings as smartcampus.user.UserInfoData, which reads and writes them too.
    private static final String KEY_NAME = "teacher_name";
    private static final String KEY_PWD = "teacher_pwd";
    private static final String KEY_PARENT_NAME = "parent_phone";
    private static final String KEY_PARENT_PWD = "parent_verify_num";

    /**
     * Set once in onCreate. getLoginName and getLoginPwd read preferences through it, so they need
     * onCreate to have run.
     */
    private static Context mAppContext = null;

    /**
     * The signed-in user, set by the sign-in screen; null when no one is signed in.
     */
    public static AuthenobjBean authenobjData = null;

    public static RequestQueue requestQueue = null;
    public static ImageLoader mImageLoader = null;
    /**
     * True in the parents' version of the app, false in the teachers'.
     */
    public static boolean mFamilyVersion = false;
    public static boolean isEduPlatform = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        // Loads the server setting at start, before the request queue is created.
        BaiscUrlUtils.readServerAddress(this);
        // the picture grids of homework, tasks and remarks show their pictures with Universal Image Loader
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // A single queue for the whole app, reached by callers through this static field.
        requestQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts entries, so at most 20 bitmaps stay cached,
            // whatever their byte size.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    private static SharedPreferences userInfo(Context context) {
        return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
    }

    /**
     * Name and password a teacher signed in with; saving empty ones forgets them.
     */
    public static void saveUserInfo(Context context, String name, String pwd) {
        // apply writes to disk in the background, but SharedPreferences updates its in-memory copy
        // at once, so getLoginName called right afterwards sees the new values.
        userInfo(context).edit().putString(KEY_NAME, name).putString(KEY_PWD, pwd).apply();
    }

    /**
     * Name and password a parent signed in with; saving empty ones forgets them.
     */
    public static void saveParentUserInfo(Context context, String name, String pwd) {
        userInfo(context).edit().putString(KEY_PARENT_NAME, name).putString(KEY_PARENT_PWD, pwd).apply();
    }

    /**
     * The saved sign-in name of this version of the app (parent's or teacher's), "" when none.
     */
    public static String getLoginName() {
        // Follows mFamilyVersion: in the parents' version it returns the value stored under
        // parent_phone, otherwise the one under teacher_name.
        return userInfo(mAppContext).getString(mFamilyVersion ? KEY_PARENT_NAME : KEY_NAME, "");
    }

    public static String getLoginPwd() {
        return userInfo(mAppContext).getString(mFamilyVersion ? KEY_PARENT_PWD : KEY_PWD, "");
    }

    public static void showErrorTip(Activity activity, String msg) {
        // A null or finishing activity gets no tip, so nothing is shown for a screen that is
        // closing.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, msg, 3000).show();
        }
    }

    /**
     * After a failed request: when the device has no network it tells the user so and returns
     * false; true means the network is up and the caller reports the failure itself.
     */
    public static boolean showNetWorkFailed(Activity activity) {
        if (activity == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        showErrorTip(activity, activity.getString(R.string.network_unavailable));
        return false;
    }

    /**
     * The session has run out (the server refused it): back to the sign-in screen with a tip.
     */
    public static void returnToLogin(Activity activity) {
        // Shorthand: the tip is shown and automatic sign-in is allowed.
        returnToLogin(activity, true);
    }

    public static void returnToLogin(Activity activity, boolean showTip) {
        returnToLogin(activity, showTip, true);
    }

    /**
     * Ends the session and opens the sign-in screen (the app's launcher entry) in place of all
     * the screens. showTip tells the user the session has run out; autoLogin lets the sign-in
     * screen sign in again by itself (EXTRA_AUTO_LOGIN).
     */
    public static void returnToLogin(Activity activity, boolean showTip, boolean autoLogin) {
        // The user is cleared even when activity is null, so the session ends whatever the caller
        // passes.
        authenobjData = null;
        if (activity == null) {
            return;
        }
        if (showTip) {
            Toast.makeText(activity, R.string.login_expired, 3000).show();
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK drops every screen of the task before the sign-in
            // screen opens, so Back cannot return to a signed-in page.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(EXTRA_AUTO_LOGIN, autoLogin);
            activity.startActivity(intent);
        }
        // The caller's screen is finished even when no launch intent exists.
        activity.finish();
    }
}
