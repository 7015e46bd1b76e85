/*
 * Callback an adapter uses to report a tapped row by its position.
 */
package com.evtator.smartcampus.classInspection.listener;

public interface AdapterItemClickedListener {
    public void onItemClicked(int pos);
}
