/*
 * Callback for text being added, removed or reset.
 */
package com.taltedex.droidzou.alarmcolck.widget;

public interface TextListener {
    void onTextAdded(String text);

    void onTextRemoved(String text);

    void onTextReset(String text);
}
