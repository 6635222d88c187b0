/*
 * Subclasses supply the layout and override only the hooks they need, and the base class calls
 * them after the view exists. findView searches the inflated root, so it can only work once
 * onCreateView has run.
 */
package com.ralvenor.toeicvocabulary.listening.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates the layout, then runs the list, data and content hooks in that order.
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListView();
        loadLessons();
        setUpContent();
    }

    public abstract int getLayoutResId();

    public View findView(int id) {
        // rootView is null until onCreateView runs, so calling findView before that fails.
        return rootView.findViewById(id);
    }

    public void bindListView() {
    }

    public void loadLessons() {
    }

    public void setUpContent() {
    }
}
