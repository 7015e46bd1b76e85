/*
 * Process-wide singleton holding the registered Observer list.
 */
package com.evtator.smartcampus.ble;

import java.util.ArrayList;
import java.util.List;

/**
 * 登记等待蓝牙事件的Observer
 */
public class ObserverManager {
	private static final ObserverManager instance = new ObserverManager();
	private final List<Observer> observers = new ArrayList<Observer>();

	public static ObserverManager getInstance() {
		return instance;
	}

	public void addObserver(Observer observer) {
		// contains compares by equals, so registering the same observer twice keeps one entry.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void deleteObserver(Observer observer) {
		// Removes an equal entry; observers not in the list are ignored.
		observers.remove(observer);
	}
}
