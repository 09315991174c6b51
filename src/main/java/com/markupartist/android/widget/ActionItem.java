package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

/**
 * An item of the action bar: the home item or an added action, backed by an item of the bar's menu.
 */
public class ActionItem {
	final MenuItem item;
	/**
	 * The listener is kept here, not on the menu item, so only click() runs it.
	 */
	MenuItem.OnMenuItemClickListener listener;

	ActionItem(MenuItem item) {
		this.item = item;
	}

	/** Sets the icon shown for this item. */
	public ActionItem setIcon(int iconRes) {
		item.setIcon(iconRes);
		return this;
	}

	/** Sets what a tap on this item runs. */
	public ActionItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	/** Sets the intent a tap on this item starts. */
	public ActionItem setIntent(Intent intent) {
		item.setIntent(intent);
		return this;
	}

	/** A tap runs the listener, or else starts the intent. */
	final void click(Context context) {
		// A listener wins over an intent. With neither set, a tap does nothing.
		if (listener != null) {
			listener.onMenuItemClick(item);
		} else if (item.getIntent() != null) {
			context.startActivity(item.getIntent());
		}
	}
}
