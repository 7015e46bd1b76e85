/*
 * Shows a dialog with no title bar and a transparent window background, whose text view displays
 * the given string with a degree sign appended. All setup runs in the constructor, so the text is
 * fixed once the dialog is built.
 */
package com.evtator.smartcampus.diseaseReport;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evtator.edurelease.R;

public class TemperatureExceptionDialog extends Dialog {

    private Context mContext;
    private final String mData;

    public TemperatureExceptionDialog(@NonNull Context context, final String data) {
        super(context);
        mContext = context;
        mData = data;
        init();
    }

    private void init() {
        View view = getLayoutInflater().inflate(R.layout.temperature_exception_dialog_layout, null);
        ((TextView) view.findViewById(R.id.temperature_text)).setText(mData + "°");
        // The title feature has to be requested before setContentView below, because the framework
        // rejects feature requests made after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(view);
    }
}
