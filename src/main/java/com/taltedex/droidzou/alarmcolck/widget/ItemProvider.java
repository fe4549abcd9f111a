/*
 * Indexed source of items, each with display text and an integer value.
 */
package com.taltedex.droidzou.alarmcolck.widget;

public interface ItemProvider {
    int getCount();

    String getItemText(int index);

    int getItemValue(int index);
}
