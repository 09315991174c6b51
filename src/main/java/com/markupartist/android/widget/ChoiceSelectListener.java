package com.markupartist.android.widget;

/**
 * Told of every pick in the bar's choice list, also when the shown item is picked again.
 */
public interface ChoiceSelectListener {
	/**
	 * position is an index into the adapter given to setListNavigationCallbacks.
	 */
	void onSelect(int position);
}
