package com.markupartist.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;

/**
 * The action bar's list navigation: shows the selected item, and a tap opens the list to choose
 * from, answered by ChoiceClickListener.
 */
public class ChoiceListView extends FrameLayout implements View.OnClickListener {
	/** What the list shows and who hears of a pick; observers redraw on a change. */
	static final class State extends DataSetObservable {
		int selected;
		SpinnerAdapter adapter;
		ChoiceSelectListener selectListener;
	}

	/**
	 * Every change to the selection or adapter goes through notifyChanged, which redraws the shown
	 * item.
	 */
	final State state = new State();
	private AlertDialog dialog;

	public ChoiceListView(Context context) {
		super(context);
		setOnClickListener(this);
		state.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				showSelected();
			}
		});
	}

	final void setSelection(int position) {
		state.selected = position;
		state.notifyChanged();
	}

	final void setAdapter(SpinnerAdapter adapter, ChoiceSelectListener listener) {
		state.adapter = adapter;
		state.selectListener = listener;
		state.notifyChanged();
	}

	private void showSelected() {
		removeAllViews();
		// With no adapter, or a position out of range, the view stays empty. For example, position
		// 5 with a 3-item adapter shows nothing.
		if (state.adapter != null && state.selected >= 0 && state.selected < state.adapter.getCount()) {
			addView(state.adapter.getView(state.selected, null, this));
		}
	}

	@Override
	public void onClick(View view) {
		// Taps before setAdapter do nothing.
		if (state.adapter == null) {
			return;
		}
		// The open dialog keeps this adapter even if setAdapter is called again while it is
		// showing.
		final SpinnerAdapter adapter = state.adapter;
		// The list shows the adapter's drop-down rows.
		BaseAdapter dropDown = new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return adapter.getDropDownView(position, convertView, parent);
			}
		};
		// The dialog is kept so dismiss() can close it. A second tap replaces the reference.
		dialog = new AlertDialog.Builder(getContext()).setAdapter(dropDown, new ChoiceClickListener(this)).show();
	}

	/** Closes the open list, if any. */
	final void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			// Cleared so a later dismiss() does nothing.
			dialog = null;
		}
	}
}
