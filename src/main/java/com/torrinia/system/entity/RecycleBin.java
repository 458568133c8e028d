/*
 * Stores dropped pages in one SparseArray per view type, keyed by position. setViewTypeCount must
 * run first: before it, every lookup returns null and every add is ignored.
 */
package com.torrinia.system.entity;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the pages a pager has dropped, one scrap list per view type, so that they can be handed
 * back to getView instead of building new ones.
 */
public class RecycleBin {
	private SparseArray<View>[] scrapViews;
	private int viewTypeCount;

	@SuppressWarnings("unchecked")
	public void setViewTypeCount(int viewTypeCount) {
		if (viewTypeCount < 1) {
			throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
		}
		// Replacing the arrays discards every page kept so far.
		scrapViews = new SparseArray[viewTypeCount];
		for (int i = 0; i < viewTypeCount; i++) {
			scrapViews[i] = new SparseArray<View>();
		}
		this.viewTypeCount = viewTypeCount;
	}

	/** Returns a page of this type kept for this position, else any page of the type, or null. */
	public View getScrapView(int position, int viewType) {
		// This range check also covers the array still being null before setViewTypeCount has run.
		if (viewType < 0 || viewType >= viewTypeCount) {
			return null;
		}
		SparseArray<View> scrap = scrapViews[viewType];
		int size = scrap.size();
		if (size == 0) {
			return null;
		}
		int index = scrap.indexOfKey(position);
		if (index < 0) {
			// With no page saved for this position, the last entry is taken; SparseArray keeps its
			// keys ascending, so that is the highest position.
			index = size - 1;
		}
		View view = scrap.valueAt(index);
		// Removing the page keeps it from being handed out twice.
		scrap.removeAt(index);
		return view;
	}

	public void addScrapView(View scrap, int position, int viewType) {
		if (viewType >= 0 && viewType < viewTypeCount) {
			// put replaces any page already kept at this position, and that older page then leaves
			// the bin.
			scrapViews[viewType].put(position, scrap);
		}
	}

	/**
	 * Called before the pager re-queries its pages. Pages still on screen stay attached to the
	 * pager and are only handed here through addScrapView when it destroys them, so the bin holds
	 * no active pages to move.
	 */
	public void scrapActiveViews() {
	}
}
