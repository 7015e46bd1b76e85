/*
 * A horizontal LinearLayout that inflates a fixed item layout into itself and shows a name and a
 * description. setDatas switches both texts between white for checked and dark gray for unchecked,
 * and it only replaces text that is non-empty.
 */
package com.evtator.smartband.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.smartband.R;

public class ElectricItem extends LinearLayout {

    private TextView elec_name , elec_desc;
    private LinearLayout container;

    public ElectricItem(Context context) {
        super( context );
        init();
    }

    public ElectricItem(Context context, @Nullable AttributeSet attrs) {
        super( context, attrs );
        init();
    }

    public ElectricItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        init();
    }

    /**
     * Every constructor calls this, so the child views exist whether the item is built in code or
     * from XML.
     */
    private void init(){
        setOrientation( LinearLayout.HORIZONTAL );

        // With a root given, inflate attaches the layout to this view and returns it, so the
        // lookups below search this view's children.
        View parent = LayoutInflater.from( getContext() ).inflate( R.layout.electric_item , this );

        container = parent.findViewById( R.id.container );
        elec_name = parent.findViewById( R.id.elec_name );
        elec_desc = parent.findViewById( R.id.elec_desc );

    }

    public void setDatas( boolean isChecked, String name, String desc ){
        if( isChecked ){

            elec_name.setTextColor( Color.parseColor("#ffffff") );
            elec_desc.setTextColor( Color.parseColor("#ffffff") );
        }else{

            elec_name.setTextColor( Color.parseColor("#333333") );
            elec_desc.setTextColor( Color.parseColor("#333333") );
        }

        // Null or empty text leaves the previous label; for example setDatas(false, "", "x") keeps
        // the old name and only changes the colors and description.
        if( !TextUtils.isEmpty(name) ){
            elec_name.setText( name );
        }
        if( !TextUtils.isEmpty(desc) ){
            elec_desc.setText( desc );
        }

    }
}
