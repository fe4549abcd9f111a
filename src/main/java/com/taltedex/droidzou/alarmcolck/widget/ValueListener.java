/*
 * Callback for a float value change at an index, and for selecting an index.
 */
package com.taltedex.droidzou.alarmcolck.widget;

public interface ValueListener {
    void onValueChanged(float value, int index);

    void onIndexSelected(int index);
}
