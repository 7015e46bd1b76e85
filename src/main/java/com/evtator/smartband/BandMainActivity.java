/*
 * Hosts three pages in one container, adding each once under tags PAGE0 to PAGE2 and switching by
 * show and hide, so a hidden page keeps its state. onCreate first copies the login and student
 * extras into GlobalData. It then restores or creates the pages, wires them to this activity
 * through ActivityInterface, and applies the theme. The bottom bar and changeBottomTag both lead
 * to showFragment, and the pages call back for loading dialogs, theme changes and finishing.
 */
package com.evtator.smartband;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.evtator.inforelease.net.UrlUtils;
import com.evtator.smartband.Dialog.LodingDialog;
import com.evtator.smartband.Fragments.BandFragment;
import com.evtator.smartband.Fragments.MainFragment;
import com.evtator.smartband.Fragments.MineFragment;
import com.evtator.smartband.beens.BandStudentBean;
import com.evtator.smartband.constant.GlobalData;
import com.evtator.smartband.interfaces.ActivityInterface;
import com.evtator.smartband.utils.MainUiUtil;
import com.evtator.smartband.webViewWrapper.NewBaseActivity;

import java.util.ArrayList;

/**
 * The band's home: the band data (MainFragment), the bound bands (BandFragment) and the settings
 * (MineFragment) under a bottom bar. The family main screen and the band message open it with the
 * user, the password and the students in the extras.
 */
public class BandMainActivity extends NewBaseActivity implements ActivityInterface {
    private MainFragment mainFragment;
    private BandFragment bandFragment;
    private MineFragment mineFragment;
    /**
     * Index order matches the bottom menu items and the tag suffix; for example, index 1 is
     * BandFragment under "BandMainActivity.PAGE1".
     */
    private Fragment[] fragments;
    private BottomNavigationView navigationView;
    private LodingDialog lodingDialog;
    private boolean isDarkTheme = true;
    private boolean isOnForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.band_main_activity);
        // Runs before the pages are built, so anything they read from GlobalData is already set
        // for this launch.
        readIntent();
        isDarkTheme = MainUiUtil.isDarkTheme(this);

        // After a recreation the fragment manager already holds the pages under these tags;
        // reusing them avoids adding second copies.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("BandMainActivity.PAGE0");
        bandFragment = (BandFragment) getSupportFragmentManager().findFragmentByTag("BandMainActivity.PAGE1");
        mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("BandMainActivity.PAGE2");
        if (mainFragment == null) mainFragment = new MainFragment();
        if (bandFragment == null) bandFragment = new BandFragment();
        if (mineFragment == null) mineFragment = new MineFragment();
        // Reused and new pages alike are pointed at this instance.
        mainFragment.setActivityInterface(this);
        bandFragment.setActivityInterface(this);
        mineFragment.setActivityInterface(this);
        // Any extra type is accepted and turned into text, so an int 42 becomes "42".
        Object sid = getIntent().getExtras() == null ? null : getIntent().getExtras().get("BandMainActivity.SEL_STUDENT_ID");
        if (sid != null) {
            mainFragment.setDefaultShowSid(String.valueOf(sid));
        }
        fragments = new Fragment[]{mainFragment, bandFragment, mineFragment};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Only pages not yet added are added, and all but the first start hidden; restored
            // pages keep their earlier visibility.
            if (!fragments[i].isAdded()) {
                transaction.add(R.id.band_main_container, fragments[i], "BandMainActivity.PAGE" + i);
                if (i != 0) transaction.hide(fragments[i]);
            }
        }
        // commitNow applies the additions at once rather than on a later pass.
        transaction.commitNow();

        navigationView = (BottomNavigationView) findViewById(R.id.band_main_nav);
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The tapped item is matched by identity to its menu position, which is also its
                // page index; returning true marks it selected.
                for (int i = 0; i < navigationView.getMenu().size(); i++) {
                    if (navigationView.getMenu().getItem(i) == item) {
                        showFragment(i);
                    }
                }
                return true;
            }
        });
        ThemeChange(isDarkTheme);
    }

    private void readIntent() {
        // Missing ints become -1 and missing strings become null.
        GlobalData.userid = getIntent().getIntExtra("BandMainActivity.USER_ID", -1);
        GlobalData.usertype = getIntent().getIntExtra("BandMainActivity.USER_TYPE", -1);
        GlobalData.username = getIntent().getStringExtra("BandMainActivity.USER_NAME");
        GlobalData.password = getIntent().getStringExtra("BandMainActivity.PASSWORD");
        ArrayList<BandStudentBean> students = getIntent().getParcelableArrayListExtra("BandMainActivity.STUDENT_LIST");
        // A missing list becomes an empty one, so studentBeanArrayList is never null after this.
        GlobalData.studentBeanArrayList = students != null ? students : new ArrayList<BandStudentBean>();
        String flowerTitle = getIntent().getStringExtra("MenuType.MENU_FLOWER_TITLE");
        // An empty title leaves the earlier alias in place.
        if (!TextUtils.isEmpty(flowerTitle)) {
            GlobalData.flowerAliasName = flowerTitle;
        }
    }

    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // commitAllowingStateLoss lets the switch go through without throwing even after state has
        // been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnForeground = false;
    }

    @Override
    protected boolean executeKeyDownBack(int keyCode, KeyEvent event) {
        // While the main page's pop window is showing, Back only closes it and is consumed.
        if (mainFragment.isPopWindowIsShowing()) {
            mainFragment.dissMissPop();
            return true;
        }
        return super.executeKeyDownBack(keyCode, event);
    }

    @Override
    public String getBaseHost() {
        return UrlUtils.http_header + UrlUtils.server_address;
    }

    @Override
    public void showLoding() {
        // Nothing is shown when checkActivityFinish reports true, and at most one loading dialog
        // exists, so repeated calls add nothing.
        if (checkActivityFinish()) {
            return;
        }
        if (lodingDialog == null) {
            lodingDialog = new LodingDialog(this, "");
            lodingDialog.setCancelable(false);
            lodingDialog.show(getFragmentManager(), "loading");
        }
    }

    @Override
    public void hideLoading() {
        // With no dialog this does nothing; dismissAllowingStateLoss avoids an exception after
        // state has been saved.
        if (lodingDialog != null) {
            lodingDialog.dismissAllowingStateLoss();
            lodingDialog = null;
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public boolean isActivitOnForeground() {
        return isOnForeground;
    }

    /**
     * Recolours the bottom bar and hands the theme to the three pages.
     */
    @Override
    public void ThemeChange(boolean changeNight) {
        isDarkTheme = changeNight;
        navigationView.setBackgroundColor(Color.parseColor(changeNight ? "#262626" : "#FFFFFF"));
        int normal = Color.parseColor(changeNight ? "#FFFFFF" : "#333333");
        // The first matching state wins: checked items get the accent colour, and the empty set
        // catches the rest.
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{Color.parseColor("#18B1ED"), normal});
        navigationView.setItemTextColor(colors);
        navigationView.setItemIconTintList(colors);
        mainFragment.setTheme(changeNight);
        bandFragment.setTheme(changeNight);
        mineFragment.setTheme(changeNight);
    }

    @Override
    public void changeBottomTag(int selectIndex) {
        // Indexes outside the page range are ignored. setSelectedItemId acts like a tap, so the
        // listener calls showFragment; for example, 1 shows the band page.
        if (selectIndex >= 0 && selectIndex < fragments.length) {
            navigationView.setSelectedItemId(navigationView.getMenu().getItem(selectIndex).getItemId());
        }
    }
}
