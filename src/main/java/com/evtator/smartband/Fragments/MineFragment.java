/*
 * Shows a settings screen in one of two fixed color schemes, and passes its back arrow and theme
 * switch to the hosting activity through ActivityInterface. onCreateView inflates the layout.
 * onActivityCreated then binds the widgets, attaches the listeners and applies isDarkTheme, in
 * that order, because each step needs the one before it. setTheme may arrive before or after the
 * views exist, and isViewFilesHasDefind decides whether it repaints now or only stores the value.
 * Every repaint also saves the choice through MainUiUtil.
 */
package com.evtator.smartband.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.smartband.R;
import com.evtator.smartband.interfaces.ActivityInterface;
import com.evtator.smartband.utils.MainUiUtil;
import com.evtator.smartband.widgets.IosSwitch;

public class MineFragment extends Fragment {
    /**
     * Set only at the end of initcommon. While it is false, setTheme stores the theme without
     * touching the widget fields, which are still null.
     */
    private boolean isViewFilesHasDefind = false;
    /**
     * Defaults to dark, so a fragment that never receives setTheme starts dark with its switch
     * checked.
     */
    private boolean isDarkTheme = true;
    private View activityview;

    private LinearLayout root;
    private RelativeLayout title_bar;
    private ImageView title_back_img;
    private TextView title_bar_title;
    private TextView mine_theme_name;
    private IosSwitch iosSwitch;

    private ActivityInterface activityInterface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initcommon finds every widget through it later. attachToRoot is
        // false because the fragment framework attaches the returned view itself.
        activityview = inflater.inflate(R.layout.mine_fragment, container, false);
        return activityview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initcommon();
        registClick();
        changeTheme(isDarkTheme);
        // Only the dark case sets the switch; in the light case it keeps whatever state it started
        // with.
        if (isDarkTheme)
            iosSwitch.setChecked(true);
    }

    private void initcommon() {
        root = (LinearLayout) activityview.findViewById(R.id.root);
        title_bar = (RelativeLayout) activityview.findViewById(R.id.title_bar);
        title_back_img = (ImageView) activityview.findViewById(R.id.title_back_img);
        title_bar_title = (TextView) activityview.findViewById(R.id.title_bar_title);
        mine_theme_name = (TextView) activityview.findViewById(R.id.mine_theme_name);
        iosSwitch = (IosSwitch) activityview.findViewById(R.id.ios_switch);

        isViewFilesHasDefind = true;
    }

    private void registClick() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until setActivityInterface is called; until then a tap on the back arrow
                // does nothing.
                if (activityInterface != null) {
                    activityInterface.finishActivity();
                }
            }
        });

        iosSwitch.setOnToggleListener(new IosSwitch.OnToggleListener() {
            @Override
            public void onSwitchChangeListener(boolean onSwitch) {
                Log.d("band_dev", onSwitch ? "1" : "2");
                // Like the back button, this does nothing until setActivityInterface has been
                // called.
                if (activityInterface != null) {
                    activityInterface.ThemeChange(onSwitch);
                }
            }
        });
    }

    public void setActivityInterface(ActivityInterface activityInterface) {
        this.activityInterface = activityInterface;
    }

    /**
     * Can be called at any point in the lifecycle. Before the views are bound, the value is only
     * stored and onActivityCreated applies it. It recolors the screen but does not move the
     * switch.
     */
    public void setTheme(boolean isDarkTheme) {
        this.isDarkTheme = isDarkTheme;
        if (isViewFilesHasDefind) {
            changeTheme(this.isDarkTheme);
        }
    }

    /**
     * Needs initcommon to have run, since it uses root, title_bar and mine_theme_name without null
     * checks. The theme is saved before any view is painted.
     */
    public void changeTheme(boolean isDarkTheme) {
        MainUiUtil.saveTheme(getContext(), isDarkTheme);
        if (isDarkTheme) {
            root.setBackgroundColor(Color.parseColor("#000000"));
            title_bar.setBackgroundColor(Color.parseColor("#262626"));
            mine_theme_name.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            root.setBackgroundColor(Color.parseColor("#ffffff"));
            title_bar.setBackgroundColor(Color.parseColor("#18B1ED"));
            mine_theme_name.setTextColor(Color.parseColor("#333333"));
        }
    }
}
