/*
 * Fragment that shows one text title, which can be set before or after its view exists.
 */
package com.taltedex.droidzou.alarmcolck.fragments;

import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dfdshug.sdghu.R;

/**
 * The detail page of the world-time tab; shows the title given by RecommendFragment.showPage.
 */
public class RecommendDetailFragment extends Fragment {

    /**
     * Kept so that a title set before onCreateView is applied when the view is built.
     */
    private String pageTitle = "";
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_detail, container, false);
        titleView = view.findViewById(R.id.recommend_detail_title);
        titleView.setText(pageTitle);
        return view;
    }

    public void setPageTitle(String title) {
        pageTitle = title;
        // Before onCreateView the view is still null, so only the stored title changes.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
