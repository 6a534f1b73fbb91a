/*
 * STAND-IN for com.luseen.spacenavigation (not served): one item of the bottom navigation.
 */
package com.luseen.spacenavigation;

public class SpaceItem {

    final String itemName;
    final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }
}
