/*
 * Handles a tap on a dialog choice by storing its index as the list view's shared selection and
 * passing it to the select listener, if one is set.
 */
package com.markupartist.android.widget;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
	ChoiceClickListener(ChoiceListView view) {
		listView = view;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Only a changed index triggers a change notification, so re-tapping the current choice
		// notifies nothing.
		if (which != listView.state.selected) {
			listView.state.selected = which;
			listView.state.notifyChanged();
		}
		if (listView.state.selectListener != null) {
			listView.state.adapter.getItemId(which);
			listView.state.selectListener.onSelect(which);
		}
	}

	private final ChoiceListView listView;
}
