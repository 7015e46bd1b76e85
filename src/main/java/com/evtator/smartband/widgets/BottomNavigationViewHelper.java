/*
 * Stops a support-library bottom navigation bar from shifting its items by writing its private
 * mShiftingMode field through reflection, then resets each item.
 */
package com.evtator.smartband.widgets;

import android.annotation.SuppressLint;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import java.lang.reflect.Field;

/**
 * 用于去掉底部导航栏的瑕疵
 */
public class BottomNavigationViewHelper {

    @SuppressLint("RestrictedApi")
	public static void disableShiftMode( BottomNavigationView view ){
        // Assumes the first child is the menu view; otherwise this cast throws, and that exception
        // is not caught here.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt( 0 );

        try{
            Field shiftingMode = menuView.getClass().getDeclaredField( "mShiftingMode" );
            shiftingMode.setAccessible( true );
            shiftingMode.setBoolean( menuView , false );
            shiftingMode.setAccessible( false );
            // Each item is switched off too and gets its checked state again from its menu data.
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                itemView.setShiftingMode( false );
                itemView.setChecked( itemView.getItemData().isChecked() );
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

}
