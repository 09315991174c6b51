package com.markupartist.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivorio.dev1663.app30255.R;

/**
 * A bar at the top of a screen: the home item, the screen's title or its list of sections, the
 * added actions and a button for the options menu.
 */
public class ActionBar extends LinearLayout {
	private final Menu menu;
	private final TextView title;
	private final ChoiceListView list;
	private final LinearLayout actions;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.color.actionbar_background);
		setGravity(Gravity.CENTER_VERTICAL);
		// Only the Menu of this PopupMenu is kept, as a store for the home item and the actions.
		// The popup itself is not kept, so the bar never shows it.
		menu = new PopupMenu(context, this).getMenu();
		title = new TextView(context);
		title.setTextColor(getResources().getColor(R.color.actionbar_text));
		title.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		title.setPadding(16, 0, 16, 0);
		// Title and list both have zero width and weight 1, so they share the room the buttons
		// leave. A GONE view takes no room, so whichever one is visible fills it.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		list = new ChoiceListView(context);
		// Hidden until setNavigationMode(1).
		list.setVisibility(GONE);
		addView(list, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		actions = new LinearLayout(context);
		addView(actions);
	}

	/** The bar's menu, which holds the home item. */
	public Menu getMenu() {
		return menu;
	}

	/** The home item, or null when the menu has none. */
	public ActionItem getHomeItem() {
		MenuItem home = menu.findItem(R.id.actionbar_home);
		return home == null ? null : new ActionItem(home);
	}

	/** Shows the home item first in the bar; a tap starts its intent. */
	public void showHomeItem() {
		ActionItem home = getHomeItem();
		if (home != null) {
			// Index 0 puts the home button before the title. Each call adds another button.
			addView(button(home), 0);
		}
	}

	/** Shows the button that opens the screen's options menu. */
	public void showMenuButton() {
		// Only an Activity can open its options menu. In any other context no button is added.
		if (getContext() instanceof Activity) {
			Button more = new Button(getContext());
			more.setText("Menu");
			more.setTextColor(getResources().getColor(R.color.actionbar_text));
			more.setBackgroundResource(R.drawable.actionbar_button);
			more.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					((Activity) getContext()).openOptionsMenu();
				}
			});
			addView(more);
		}
	}

	/** Hides the plain title; the section list takes its place. */
	public void hideTitle() {
		title.setVisibility(GONE);
	}

	/** Navigation mode: 1 shows the section list. */
	public void setNavigationMode(int mode) {
		list.setVisibility(mode == 1 ? VISIBLE : GONE);
	}

	/** Shows this item of the list as current, without telling the select listener. */
	public void setSelectedNavigationItem(int position) {
		// The list redraws through its state observer, but the select listener is not called.
		list.setSelection(position);
	}

	public void setListNavigationCallbacks(SpinnerAdapter adapter, ChoiceSelectListener listener) {
		list.setAdapter(adapter, listener);
	}

	/** A new action item, to be set up and then added with addAction. */
	public ActionItem newAction() {
		// Using menu.size() as the order keeps items in the order they were created. The title
		// starts empty, so the button's content description is empty unless the title is set.
		return new ActionItem(menu.add(Menu.NONE, Menu.NONE, menu.size(), ""));
	}

	/** Shows an action item in the bar; a tap runs its listener. */
	public void addAction(ActionItem action) {
		// Buttons are appended to the actions row, after the title or list.
		actions.addView(button(action));
	}

	/** Closes the section list if it is open, as the screen stops. */
	public void dismissList() {
		list.dismiss();
	}

	/**
	 * The icon and content description are taken from the menu item when the button is built.
	 * Later changes to the item do not reach the button.
	 */
	private View button(final ActionItem item) {
		ImageButton button = new ImageButton(getContext());
		button.setImageDrawable(item.item.getIcon());
		button.setContentDescription(item.item.getTitle());
		button.setBackgroundResource(R.drawable.actionbar_button);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				item.click(getContext());
			}
		});
		return button;
	}
}
