/*
 * Lists a talk's captions, one choice at a time, and tells the host activity which caption the
 * user tapped. The host must implement OnCaptionSelectedListener or attaching throws. It pushes
 * captions through updateCaptions, then marks and scrolls to the current one with checkCaption and
 * scrollToCaption, which do nothing until onViewCreated has found the list. The adapter starts on
 * the fragment's own empty list and switches to each list it is given.
 */
package com.ralvenor.toeicvocabulary.listening.talk;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvenor.toeicvocabulary.listening.model.Caption;

import java.util.ArrayList;

import english.mimosa.toeicvocabulary.R;

public class SubtitleFragment extends Fragment {
	ListView captionListView;
	private SubtitleFragment.OnCaptionSelectedListener listener;
	ArrayList<Caption> captions = new ArrayList<>();
	/**
	 * The adapter stores no context; getView takes the fragment's getContext() on each call.
	 */
	SubtitleFragment.CaptionAdapter captionAdapter = new SubtitleFragment.CaptionAdapter(getActivity(), captions);

	public SubtitleFragment() {
	}

	private void setUpListView() {
		// Single choice mode lets setItemChecked in checkCaption highlight one row at a time.
		captionListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		captionListView.setAdapter(captionAdapter);
		captionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				onCaptionClicked(i);
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnCaptionSelectedListener) {
			listener = (OnCaptionSelectedListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnSubsitleFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ted_talk_subtitle, container, false);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so taps after that reach no listener.
		listener = null;
	}

	public void onCaptionClicked(int caption) {
		if (listener != null) {
			listener.onCaptionSelected(caption);
		}
	}
	public void checkCaption(int caption){
		if (captionListView!=null){
			captionListView.setItemChecked(caption, true);
		}
	}
	public void scrollToCaption(int position){
		if (captionListView!=null){
			// Places the row 200 pixels below the top of the list, scrolling over 300
			// milliseconds.
			captionListView.smoothScrollToPositionFromTop(position, 200, 300);
		}
	}
	private class CaptionAdapter extends BaseAdapter {
		ArrayList<Caption> captions;

		public CaptionAdapter(Context context, ArrayList<Caption> captions) {
			this.captions = captions;
		}

		public void setCaptions(ArrayList<Caption> captions){
			this.captions = captions;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return captions.size();
		}

		@Override
		public Object getItem(int i) {
			return captions.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is the position, so ids do not follow captions across setCaptions.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			Caption item = (Caption) getItem(i);
			// Recycled rows are reused; a row is inflated only when none is passed in.
			if (view == null) {
				view = inflater.inflate(R.layout.caption_list_item_layout, null);
			}
			TextView currentCaption = (TextView) view.findViewById(R.id.caption);
			// Line breaks become spaces so each caption reads as one line, e.g. Hello\nworld shows
			// as Hello world.
			String caption = item.getContent().replace("\n"," ");
			currentCaption.setText(caption);
			return view;
		}


	}
	public void updateCaptions(ArrayList<Caption> subtitle, boolean scrollToTop){
		// Replaces the adapter's list and refreshes the rows; the list is held by reference, not
		// copied.
		captionAdapter.setCaptions(subtitle);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		captionListView = (ListView) view.findViewById(R.id.caption_list_view);
		setUpListView();
	}

	public interface OnCaptionSelectedListener {
		void onCaptionSelected(int position);
	}
}
