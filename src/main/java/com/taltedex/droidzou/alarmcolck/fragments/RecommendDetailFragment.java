package com.taltedex.droidzou.alarmcolck.fragments;

import android.os.Bundle;
import android.support.v4.b.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dfdshug.sdghu.R;

/**
 * The detail page of the world-time tab; shows the title given by RecommendFragment.showPage.
 */
public class RecommendDetailFragment extends k {

    private String pageTitle = "";
    private TextView titleView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_detail, container, false);
        titleView = (TextView) view.findViewById(R.id.recommend_detail_title);
        titleView.setText(pageTitle);
        return view;
    }

    public void setPageTitle(String title) {
        pageTitle = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
