package com.ralvenor.toeicvocabulary.listening.adapter.common;

import android.view.View;

/**
 * Row holder of LessonAdapter: the ItemAdapter holder under the name getView.
 */
public class ViewHolder extends com.ralvenor.toeicvocabulary.listening.ui.adapter.ViewHolder {

    public ViewHolder(View convertView) {
        super(convertView);
    }

    public View getView(int id) {
        return findView(id);
    }
}
