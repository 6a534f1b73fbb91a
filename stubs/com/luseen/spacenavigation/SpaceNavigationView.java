/*
 * STAND-IN for com.luseen.spacenavigation (not served): a plain bottom bar with one button per
 * item, the first half of them left of a centre "+" button and the rest right of it. The selected
 * item is drawn opaque, the others faded. Each item button carries its name as content
 * description.
 */
package com.luseen.spacenavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {

    private final List<SpaceItem> items = new ArrayList<>();
    private final List<TextView> buttons = new ArrayList<>();
    private SpaceOnClickListener listener;
    private boolean iconOnly;
    private int selected;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** The stand-in saves no state of its own, so there is nothing to restore. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        build();
    }

    public void showIconOnly() {
        iconOnly = true;
        build();
    }

    /** The stand-in's centre button has no icon to tint. */
    public void setCentreButtonIconColorFilterEnabled(boolean enabled) {
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        buttons.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() / 2) {
                TextView centre = button("+");
                centre.setTextSize(28);
                centre.setContentDescription("centre");
                centre.setOnClickListener(v -> {
                    if (listener != null) listener.onCentreButtonClick();
                });
            }
            SpaceItem item = items.get(i);
            TextView button = button(iconOnly ? null : item.itemName);
            button.setCompoundDrawablesWithIntrinsicBounds(0, item.itemIcon, 0, 0);
            button.setContentDescription(item.itemName);
            int index = i;
            button.setOnClickListener(v -> select(index));
            buttons.add(button);
        }
        highlight(selected);
    }

    private TextView button(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void select(int index) {
        boolean again = index == selected;
        highlight(index);
        if (listener == null) return;
        SpaceItem item = items.get(index);
        if (again) {
            listener.onItemReselected(index, item.itemName);
        } else {
            listener.onItemClick(index, item.itemName);
        }
    }

    private void highlight(int index) {
        selected = index;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setAlpha(i == index ? 1f : 0.4f);
        }
    }
}
