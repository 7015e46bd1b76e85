/*
 * Reads the intent extras once to set up the window and title. It then hands the page, type and
 * cache flag to a CommonWebViewFragment placed in the content view, and routes Back through that
 * fragment.
 */
package com.evtator.smartcampus.webViewWrapper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.evtator.common.BaseActivity;

/**
 * The app's H5 pages: a CommonWebViewFragment over the whole screen, given the page, its business
 * type and whether it may come from the cache. FULLSCREEN hides the status bar; TYPE_TITLE names
 * the screen. Back goes back in the page's history first.
 */
public class CommonWebViewActivity extends BaseActivity {
    /**
     * Intent extra keys; URL, TYPE and UseCache are copied into the fragment's own argument keys.
     */
    public static final String URL = "CommonWebViewActivity.URL";
    public static final String TYPE = "CommonWebViewActivity.TYPE";
    public static final String UseCache = "CommonWebViewActivity.UseCache";
    public static final String FULLSCREEN = "CommonWebViewActivity.FULLSCREEN";
    public static final String TYPE_TITLE = "CommonWebViewActivity.TYPE_TITLE";

    public interface JsCallBack {
        void callBack(String msg);
    }

    private CommonWebViewFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is added before any content is set.
        if (getIntent().getBooleanExtra(FULLSCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        String title = getIntent().getStringExtra(TYPE_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment, and adding a new one would stack a second page.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(CommonWebViewFragment.URL, getIntent().getStringExtra(URL));
            args.putString(CommonWebViewFragment.TYPE, getIntent().getStringExtra(TYPE));
            args.putBoolean(CommonWebViewFragment.UseCache, getIntent().getBooleanExtra(UseCache, false));
            mFragment = new CommonWebViewFragment();
            mFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        } else {
            // Picks up the restored fragment so onBackPressed still reaches it.
            mFragment = (CommonWebViewFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // mFragment is null if no fragment is found after recreation, and then Back just behaves
        // as usual.
        if (mFragment != null && mFragment.isWebViewCanSelfBack()) {
            mFragment.pressBackAction();
        } else {
            super.onBackPressed();
        }
    }
}
