/*
 * Callback whose create method receives a SwipeMenu to populate.
 */
package com.evtator.inforelease.widget;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
