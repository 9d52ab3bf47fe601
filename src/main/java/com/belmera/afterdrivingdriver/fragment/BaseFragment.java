package com.belmera.afterdrivingdriver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the pager fragments: the view comes from initView, initData runs once the view and
 * the activity exist (again whenever the pager recreates the view); net is the subclass's to call.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever initView returns becomes the fragment's view; it gets no container.
        return initView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views from initView exist and getActivity() is not null.
        initData();
    }

    protected abstract View initView(LayoutInflater inflater);

    protected abstract void initData();

    protected abstract void net();
}
