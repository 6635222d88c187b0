package com.ralvenor.toeicvocabulary.listening.ui.adapter;

import android.view.View;

/**
 * Holds one inflated row of an ItemAdapter.
 */
public class ViewHolder {

    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View findView(int id) {
        return convertView.findViewById(id);
    }
}
