/*
 * Shows every lesson from VocabularyDatabase in a ListView and opens a lesson's conversation
 * screen on tap. The BaseFragment overrides give the layout, find the list, load the lessons and
 * build the adapter. setUpList uses both listView and lessons, so bindListView and loadLessons
 * must run before setUpContent. A tap marks the lesson viewed, refreshes the rows and starts
 * ListenConversationActivity with the lesson level and the all-listening flag set.
 */
package com.ralvenor.toeicvocabulary.listening.lesson;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ralvenor.toeicvocabulary.listening.VocabularyDatabase;
import com.ralvenor.toeicvocabulary.listening.activity.ListenConversationActivity;
import com.ralvenor.toeicvocabulary.listening.adapter.common.LessonAdapter;
import com.ralvenor.toeicvocabulary.listening.adapter.common.ViewHolder;
import com.ralvenor.toeicvocabulary.listening.base.BaseFragment;
import com.ralvenor.toeicvocabulary.listening.helper.TimeFormatter;
import com.ralvenor.toeicvocabulary.listening.model.LessonAll;

import java.util.ArrayList;

import english.mimosa.toeicvocabulary.R;

public class LessonListFragment extends BaseFragment {
	public ArrayList<LessonAll> lessons;
	public LessonAdapter adapter;
	private ListView listView;

	/**
	 * Skipped when the fragment is not attached, since the adapter and the intent need
	 * getActivity().
	 */
	private void setUpList() {
		if (isAdded()) {
			adapter = new LessonAdapter(getActivity(), lessons, R.layout.item_writing_list) {
				@Override
				public void bindView(ViewHolder viewHolder, LessonAll data, int position) {
					// Rows bound while the fragment is detached are left unfilled.
					if (!isAdded()) {
						return;
					}
					final CardView cardView = (CardView) viewHolder.getView(R.id.cardview_normal);
					cardView.setVisibility(View.VISIBLE);
					final TextView heading = (TextView) viewHolder.getView(R.id.heading_tv);
					final TextView count = (TextView) viewHolder.getView(R.id.count_tv);
					TimeFormatter.applyText(heading, data.getTitle());
					count.setText(data.getCount());

					ImageView item_image = (ImageView) viewHolder.getView(R.id.item_image);

					// Offline status "0" gets the online icon; any other value gets the offline
					// icon.
					if (data.getOfflineStatus().equals("0")) {
						item_image.setImageResource(R.drawable.icons_conversation_online);
					} else {
						item_image.setImageResource(R.drawable.icons_conversation_offline);
					}
				}
			};
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// setViewed changes the adapter's item, and notifyDataSetChanged redraws the
					// rows before the next screen opens.
					adapter.getItem(position).setViewed("1");
					adapter.notifyDataSetChanged();
					Intent intentListenConversation = new Intent(getActivity(), ListenConversationActivity.class);
					intentListenConversation.putExtra("extra_lesson_level", adapter.getItem(position).getLevel());
					intentListenConversation.putExtra("extra_all_listening", true);
					startActivity(intentListenConversation);
				}
			});
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_all;
	}


	@Override
	public void bindListView() {
		listView = (ListView) findView(R.id.listview);
	}

	@Override
	public void loadLessons() {
		VocabularyDatabase db = VocabularyDatabase.getInstance(getActivity());
		lessons = db.getLessons();
	}

	@Override
	public void setUpContent() {
		setUpList();
	}
}
