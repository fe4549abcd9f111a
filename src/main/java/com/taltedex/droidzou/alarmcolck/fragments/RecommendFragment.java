/*
 * Holds two child pages, a list page and a detail page, in one container and shows one at a time
 * by hiding the other inside a single child-fragment transaction. When the view is created, it
 * picks up any pages the child manager restored under the tags "list" and "detail", and it adds a
 * new list page only if none was restored. The list page also acts as the listener that
 * forwardIntent hands intents to. showPage stores a title before switching, so the detail page
 * gets that title whether it is created new or reused.
 */
package com.taltedex.droidzou.alarmcolck.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.MainActivity;

public class RecommendFragment extends Fragment{

    private UniversalTimeFragment recommendListFragment;
    private RecommendDetailFragment recommendDetailFragment;

    private MainActivity.IntentListener intentListener;
    View rootView;
    /**
     * Title for the detail page; showPage sets it and showFragment passes it on each switch to
     * index 1, so it starts empty until showPage is first called.
     */
    String pageTitle = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.univer_recom_layout, null);
        addRecommendFragment();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void addRecommendFragment()
    {
        // A view made again (after a rotation) takes the pages that the manager restored, under
        // their tags; only a first view adds the list.
        recommendDetailFragment = (RecommendDetailFragment) getChildFragmentManager().findFragmentByTag("detail");
        recommendListFragment = (UniversalTimeFragment) getChildFragmentManager().findFragmentByTag("list");
        if (recommendListFragment == null) {
            recommendListFragment = new UniversalTimeFragment();
            getChildFragmentManager().beginTransaction().add(R.id.recom_fragment_container, recommendListFragment, "list").commit();
        }
        // The list page doubles as the intent listener, so forwardIntent needs this method to have
        // run, as the field is null before the view is created.
        intentListener = recommendListFragment;
    }

    public void showPage(int index , String title){
        pageTitle = title;
        showFragment(index);
    }

    public void forwardIntent(Intent intent) {
        intentListener.onCityAdded(intent);
    }
    public void showFragment(int index) {

        if (getChildFragmentManager() == null ) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (transaction == null) {
            return;
        }

        // Hiding both first leaves only the chosen page visible; e.g. showPage(1, t) on first use
        // hides the list and adds a detail page tagged "detail" titled t. Any index other than 0
        // or 1 leaves both pages hidden.
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (recommendListFragment == null) {
                    // A list page made here replaces the listener too, so forwardIntent reaches
                    // the visible instance.
                    recommendListFragment = new UniversalTimeFragment();
                    intentListener = recommendListFragment;
                    transaction.add(R.id.recom_fragment_container, recommendListFragment, "list");
                } else {
                    transaction.show(recommendListFragment);
                }

                break;

            case 1:

                if (recommendDetailFragment == null) {
                    recommendDetailFragment = new RecommendDetailFragment();
                    recommendDetailFragment.setPageTitle(pageTitle);
                    transaction.add(R.id.recom_fragment_container, recommendDetailFragment, "detail");
                } else {
                    // A reused detail page is given the latest title before it is shown again.
                    recommendDetailFragment.setPageTitle(pageTitle);
                    transaction.show(recommendDetailFragment);
                }
                break;
        }
        transaction.commit();

    }
    public void hideFragments(FragmentTransaction transaction) {
        if (recommendListFragment != null) {
            transaction.hide(recommendListFragment);
        }

        if (recommendDetailFragment != null) {
            transaction.hide(recommendDetailFragment);
        }

    }
}
