package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

/**
 * An item of the action bar: the home item or an added action, backed by an item of the bar's menu.
 */
public class e {
	final MenuItem item;
	MenuItem.OnMenuItemClickListener listener;

	e(MenuItem item) {
		this.item = item;
	}

	/** Sets the icon shown for this item. */
	public e a(int iconRes) {
		item.setIcon(iconRes);
		return this;
	}

	/** Sets what a tap on this item runs. */
	public e a(MenuItem.OnMenuItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	/** Sets the intent a tap on this item starts. */
	public e a(Intent intent) {
		item.setIntent(intent);
		return this;
	}

	/** A tap runs the listener, or else starts the intent. */
	final void click(Context context) {
		if (listener != null) {
			listener.onMenuItemClick(item);
		} else if (item.getIntent() != null) {
			context.startActivity(item.getIntent());
		}
	}
}
