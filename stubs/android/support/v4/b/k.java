// Stand-in for the support library's Fragment, under the shortened name the app's code calls;
// hands on to android.app.Fragment. Each framework callback calls its short name, and each
// short name calls the framework's own method, so subclasses override the short name.
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k extends Fragment {

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    public void e(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        e(savedInstanceState);
    }

    public void c(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        c(isVisibleToUser);
    }

    public boolean i() {
        return getUserVisibleHint();
    }

    public void k() {
        super.onResume();
    }

    @Override
    public void onResume() {
        k();
    }

    public void l() {
        super.onPause();
    }

    @Override
    public void onPause() {
        l();
    }

    public void m() {
        super.onDestroy();
    }

    @Override
    public void onDestroy() {
        m();
    }

    public void p() {
        super.onDestroyView();
    }

    @Override
    public void onDestroyView() {
        p();
    }

    public Context b() {
        Context context = getContext();
        return context != null ? context : getActivity();
    }

    public Activity c() {
        return getActivity();
    }

    public Resources d() {
        return getResources();
    }

    /** The child fragment manager. */
    public n e() {
        return new n(getChildFragmentManager());
    }

    public void a_(Intent intent) {
        startActivity(intent);
    }

    public String b_(int resId) {
        return getString(resId);
    }
}
