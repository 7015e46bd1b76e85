/*
 * Value holder for one picture folder in the picker. setDir also sets the display name, so calling
 * setName afterwards replaces it.
 */
package com.evtator.inforelease.plan.create.pictureAdd;

/**
 * A folder of pictures in the picker: its path, name, first picture and picture count; the
 * "all pictures" entry has no folder of its own.
 */
public class ImageFloder {
	private String dir;
	private String firstImagePath;
	private String name;
	/**
	 * Shown with the unit after it, as "12张".
	 */
	private int count;
	private boolean allImageFolder;
	/** The word after the count, "张" for pictures. */
	private String unit = "张";

	public String getDir() {
		return dir;
	}

	/**
	 * Also names the folder after the last part of its path: "/sdcard/DCIM" is "DCIM".
	 */
	public void setDir(String dir) {
		this.dir = dir;
		// With no slash, lastIndexOf gives -1, so the whole path "DCIM" becomes the name.
		this.name = dir.substring(dir.lastIndexOf("/") + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isAllImageFolder() {
		return allImageFolder;
	}

	public void setAllImageFolder(boolean allImageFolder) {
		this.allImageFolder = allImageFolder;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
