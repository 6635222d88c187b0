/*
 * Base adapter for lesson rows: it wraps each row view in this package's ViewHolder and forwards
 * ItemAdapter's convert to the abstract bindView. Subclasses therefore bind rows against the
 * narrower holder with its getView lookup.
 */
package com.ralvenor.toeicvocabulary.listening.adapter.common;

import android.content.Context;
import android.view.View;

import com.ralvenor.toeicvocabulary.listening.model.LessonAll;
import com.ralvenor.toeicvocabulary.listening.ui.adapter.ItemAdapter;

import java.util.List;

/**
 * ItemAdapter of lessons whose rows are bound through bindView.
 */
public abstract class LessonAdapter extends ItemAdapter<LessonAll> {

    public LessonAdapter(Context context, List<LessonAll> lessons, int layoutId) {
        super(context, lessons, layoutId);
    }

    public abstract void bindView(ViewHolder viewHolder, LessonAll data, int position);

    @Override
    protected ViewHolder createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void convert(com.ralvenor.toeicvocabulary.listening.ui.adapter.ViewHolder holder, LessonAll data, int position) {
        // The cast relies on the holder being one that createHolder above made.
        bindView((ViewHolder) holder, data, position);
    }
}
