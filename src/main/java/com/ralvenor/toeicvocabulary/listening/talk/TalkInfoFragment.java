/*
 * Shows a talk's title, presenter, description and presenter background in six text views. Title
 * and presenter name come from the newInstance arguments, while description and presenter
 * background start empty until updateTalk supplies them. onCreateView finds the views, and
 * onViewCreated fills all six through initViews and fillViews. updateTalk stores the new values so
 * a later view shows them, and writes them to views that already exist.
 */
package com.ralvenor.toeicvocabulary.listening.talk;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvenor.toeicvocabulary.listening.model.Talk;

import english.mimosa.toeicvocabulary.R;

public class TalkInfoFragment extends Fragment {
	TextView 	presenterTextView;
	TextView 	presenterTitleView;
	TextView 	talkContentView;
	TextView talkTitleHeadingView;
	TextView talkTitleView;
	TextView talkPresenterView;

	/**
	 * Read from the arguments in onCreate and replaced by updateTalk.
	 */
	private String talkTitle;
	private String talkPresenter;
	/**
	 * Empty until updateTalk, so a view created earlier shows a blank description and background.
	 */
	private String presenterInfo = "";
	private String talkDescription = "";

	private void fillViews(){
		talkTitleView.setText(talkTitle);
		talkPresenterView.setText(talkPresenter);
		// The two section headings come from string resources, not from the talk.
		talkTitleHeadingView.setText(getResources().getString(R.string.about_the_talk));
		talkContentView.setText(talkDescription);
		presenterTitleView.setText(getResources().getString(R.string.about_presenter));
		presenterTextView.setText(presenterInfo);
	}

	public TalkInfoFragment() {
	}
	public static TalkInfoFragment newInstance(String talkTitle, String presentorTitle) {
		TalkInfoFragment fragment = new TalkInfoFragment();
		Bundle args = new Bundle();
		// The keys talkTitle and presentorTitle must match those read in onCreate.
		args.putString("talkTitle", talkTitle);
		args.putString("presentorTitle", presentorTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			talkTitle = getArguments().getString("talkTitle");
			talkPresenter = getArguments().getString("presentorTitle");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fields keep these views after the call, so updateTalk can write to them later.
		View view = inflater.inflate(R.layout.fragment_ted_talk_info, container, false);
		presenterTextView = (TextView)view.findViewById(R.id.about_presenter_container_tv);
		presenterTitleView = (TextView)view.findViewById(R.id.about_presenter_title_tv);
		talkContentView = (TextView)view.findViewById(R.id.about_talk_content_tv);
		talkTitleHeadingView = (TextView)view.findViewById(R.id.about_talk_title_tv);
		talkTitleView = (TextView)view.findViewById(R.id.talk_title_tv);
		talkPresenterView = (TextView)view.findViewById(R.id.talk_presenter_tv);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void  onPause() {
		super.onPause();
	}

	/**
	 * The presenter name joins first and last name with one space; Java string concatenation turns
	 * a null part into the text null.
	 */
	public void updateTalk(Talk talk){
		this.presenterInfo = talk.getPresenterDescription();
		this.talkDescription = talk.getDescription();
		this.talkTitle = talk.getTitle();
		this.talkPresenter = talk.getPresenterFirstName()+" "+talk.getPresenterLastName();

		if (presenterTextView!=null)
			talkContentView.setText(talkDescription);
		if (presenterTextView!=null)
			presenterTextView.setText(presenterInfo);
		if (talkTitleView!=null)
			talkTitleView.setText(talkTitle);
		if (talkPresenterView!=null)
			talkPresenterView.setText(talkPresenter);
	}

	protected void initViews(View view, Bundle savedInstanceState) {
		fillViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// fillViews needs the views found in onCreateView, which runs before this.
		initViews(view, savedInstanceState);
	}

}
