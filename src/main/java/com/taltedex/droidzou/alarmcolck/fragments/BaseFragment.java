package com.taltedex.droidzou.alarmcolck.fragments;

import android.support.v4.b.k;

/**
 * Loads a page's data only once it becomes visible: subclasses check isVisible in initViews.
 */
public abstract class BaseFragment extends k {

    protected boolean isVisible;

    @Override
    public void c(boolean isVisibleToUser) {
        super.c(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            initViews();
        }
    }

    protected abstract void initViews();
}
