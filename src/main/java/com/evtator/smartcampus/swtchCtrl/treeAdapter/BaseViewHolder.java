/*
 * Base RecyclerView holder for the tree adapter; it adds nothing beyond passing the item view up.
 */
package com.evtator.smartcampus.swtchCtrl.treeAdapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// treeViewadapter 基类
public class BaseViewHolder extends RecyclerView.ViewHolder {

	public BaseViewHolder(@NonNull View itemView) {
		super(itemView);
	}
	
}
