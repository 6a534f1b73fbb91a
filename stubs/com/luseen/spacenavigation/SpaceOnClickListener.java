/*
 * STAND-IN for com.luseen.spacenavigation (not served): what the bottom navigation reports.
 */
package com.luseen.spacenavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
