/*
 * Sorts files newest first by last-modified time; files with equal times compare as equal.
 */
package com.evtator.inforelease.plan.create.pictureAdd;

import java.io.File;
import java.util.Comparator;

/**
 * Newest files first.
 */
public class ImgFileOrder implements Comparator<File> {

	@Override
	public int compare(File lhs, File rhs) {
		long l = lhs.lastModified();
		long r = rhs.lastModified();
		// Compared rather than subtracted, because a long difference cast to int could flip its
		// sign.
		return l > r ? -1 : (l < r ? 1 : 0);
	}
}
