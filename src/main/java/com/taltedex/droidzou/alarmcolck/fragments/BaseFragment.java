/*
 * Base for fragments whose visibility hint is set by their host, such as pager pages. initViews
 * runs again every time the fragment becomes visible to the user.
 */
package com.taltedex.droidzou.alarmcolck.fragments;

import android.app.Fragment;

/**
 * Loads a page's data only once it becomes visible: subclasses check isVisible in initViews.
 */
public abstract class BaseFragment extends Fragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            initViews();
        }
    }

    protected abstract void initViews();
}
