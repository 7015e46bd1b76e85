/*
 * Callback for a fetch, giving either a list or a single item together with an error message.
 */
package com.evtator.smartcampus.classInspection.listener;

import java.util.ArrayList;

public interface OnDataObtainedListener<T> {
    public void onDatasObtained(ArrayList<T> datas, String errMsg);

    public void onDataObtained(T data, String errMsg);
}
