/*
 * Inflates one page layout chosen by the ListeningCategory argument and, unless PrefUtils reports
 * the user as ad-free, fills the page's ad container with a SelfAdHelper self ad and an AdMob
 * banner. The category travels from newInstance through the arguments to onCreate and then to
 * onCreateView, which keeps the root in contentView. onViewCreated checks the preference and calls
 * setUpAds, which finds the container and calls loadBannerAd. onDetach clears both ad slots and
 * destroys the banner.
 */
package com.ralvenor.toeicvocabulary.listening.lesson;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.model.ListeningCategory;
import com.ralvenor.toeicvocabulary.listening.utils.ad.AdUnitIds;
import com.ralvenor.toeicvocabulary.listening.utils.ad.SelfAdHelper;

import english.mimosa.toeicvocabulary.R;

/**
 * A {@link Fragment} that shows an intro or practice page together with ads.
 * Use the {@link BannerAdFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BannerAdFragment extends Fragment {

	/**
	 * Category read from the arguments in onCreate; it picks the layout in onCreateView.
	 */
	private ListeningCategory pageType;

	/**
	 * Set only when the host context implements AdFragmentListener, otherwise left null; the
	 * interface declares no methods.
	 */
	private AdFragmentListener listener;
	/**
	 * The my_layout_ads view found by setUpAds; it holds the self_ad and banner_ad children and
	 * stays null when ads are off or the layout lacks it.
	 */
	public LinearLayout adContainer;
	/**
	 * Timing trace from loadBannerAd in milliseconds since startTime, before and after the
	 * request, such as admob:120-135; with startTime left at 0 both numbers are epoch times.
	 */
	public StringBuffer log = new StringBuffer();


	/**
	 * Starts true and is set false in onViewCreated for ad-free users; once false it never becomes
	 * true again in this instance.
	 */
	public boolean adsEnabled = true;
	protected AdView adView;
	public long startTime = 0;
	/**
	 * Created on the first setUpAds and kept, so a recreated view reuses it after recycleBitmap.
	 */
	private SelfAdHelper adManager = null;

	View contentView = null;

	/**
	 * Requires adContainer, which setUpAds sets first. Any Exception or Error is caught, so a
	 * banner failure never breaks the page. A banner of an earlier view is destroyed first.
	 */
	private void loadBannerAd() {
		try {
			log.append("admob:" + (System.currentTimeMillis() - startTime));
			destroyAdView();
			adView = new AdView(getActivity());
			adView.setAdUnitId(AdUnitIds.primaryAdUnitId);
			AdSize adSize = AdSize.BANNER;
			adView.setAdSize(adSize);

			if (adView != null) {
				// The banner_ad slot is emptied and sized to the banner's pixel size, which scales
				// the 320x50 dp banner by screen density, so at density 2.0 it becomes 640x100.
				LinearLayout container = adContainer.findViewById(R.id.banner_ad);
				container.removeAllViews();
				ViewGroup.LayoutParams params = container.getLayoutParams();
				params.width = adSize.getWidthInPixels(getActivity());
				params.height = adSize.getHeightInPixels(getActivity());
				container.setLayoutParams(params);
				container.addView(adView);
			}
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			// When the banner loads, the self ad is hidden so only one ad shows; if it never
			// loads, the self ad stays.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.e("Ads", "onAdLoaded");
					LinearLayout selfAd = adContainer.findViewById(R.id.self_ad);
					if (selfAd != null)
						selfAd.setVisibility(View.GONE);
				}

				@Override
				public void onAdClosed() {
					Log.e("Ads", "onAdClosed");
				}

				@Override
				public void onAdOpened() {
					Log.e("Ads", "onAdOpened");
				}
			});
			log.append("-" + (System.currentTimeMillis() - startTime));
		} catch (Error e) {
			e.printStackTrace();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	public BannerAdFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment BannerAdFragment.
	 */
	public static BannerAdFragment newInstance(ListeningCategory pageType) {
		// The category goes under the key param1, the same key onCreate reads back.
		BannerAdFragment fragment = new BannerAdFragment();
		Bundle args = new Bundle();
		args.putSerializable(  "param1", pageType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof AdFragmentListener) {
			listener = (AdFragmentListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pageType = (ListeningCategory) getArguments().getSerializable("param1");
		}
	}

	/**
	 * pageType must have come through newInstance, because a switch on a null enum throws
	 * NullPointerException.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		switch (pageType) {
			case INTRO_PART_1_LASTEST:
				contentView = inflater.inflate(R.layout.fragment_intro_lasted, container, false);
				break;
			case INTRO_PART_1_PAGE_1:
				contentView = inflater.inflate(R.layout.fragment_intro_1, container, false);
				break;
			case INTRO_PART_1_PAGE_2:
				contentView = inflater.inflate(R.layout.fragment_intro_2, container, false);
				break;
			case INTRO_PART_1_PAGE_3:
				contentView = inflater.inflate(R.layout.fragment_intro_3, container, false);
				break;
			case INTRO_PART_1_PAGE_4:
				contentView = inflater.inflate(R.layout.fragment_intro_4, container, false);
				break;
			case INTRO_PART_1_PAGE_5:
				contentView = inflater.inflate(R.layout.fragment_intro_5, container, false);
				break;
			case INTRO_PART_1_PAGE_6:
				contentView = inflater.inflate(R.layout.fragment_intro_6, container, false);
				break;
			case INTRO_PART_1_PAGE_7:
				contentView = inflater.inflate(R.layout.fragment_intro_7, container, false);
				break;
			case INTRO_PART_1_PAGE_8:
				contentView = inflater.inflate(R.layout.fragment_intro_8, container, false);
				break;
			case SELF_PRACTICE_QUESTION:
				contentView = inflater.inflate(R.layout.fragment_self_practice, container, false);
				break;
			case CROSS_QUESTION:
				contentView = inflater.inflate(R.layout.fragment_cross_questions, container, false);
				break;
			// Any other category falls back to the cross-questions layout.
			default:
				contentView = inflater.inflate(R.layout.fragment_cross_questions, container, false);
				break;
		}
		return contentView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		clearAdContainers();
	}

	/**
	 * Empties both ad slots if setUpAds found a container, then destroys the banner even when no
	 * container was found; exceptions are printed, not thrown.
	 */
	public void clearAdContainers() {
		try {
			if (adContainer != null) {
				LinearLayout adContainerSelf = adContainer.findViewById(R.id.self_ad);
				if (adContainerSelf != null) {
					adContainerSelf.removeAllViews();
				}
				LinearLayout adContainerBanner = adContainer.findViewById(R.id.banner_ad);
				if (adContainerBanner != null) {
					adContainerBanner.removeAllViews();
				}
			}
			destroyAdView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the listener before destroy and then nulls the field, so repeated calls do nothing.
	 */
	public void destroyAdView() {
		try {
			if (adView != null) {
				adView.setAdListener(null);
				adView.destroy();
				adView = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}


	/**
	 * Does nothing when ads are off or rootView has no my_layout_ads; otherwise it shows the self
	 * ad first, then requests the banner that may replace it.
	 */
	public void setUpAds(View rootView) {
		if (adsEnabled) {
			adContainer = (LinearLayout) rootView.findViewById(R.id.my_layout_ads);
			if (adContainer != null) {
				if (adManager != null) {
					adManager.recycleBitmap();
				} else {
					adManager = new SelfAdHelper();
				}
				adManager.showSelfAd(getActivity(), adContainer);
				loadBannerAd();
			}
		}
	}

	public interface AdFragmentListener {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The ad-free preference is read only while ads are still enabled.
		if (adsEnabled)
			adsEnabled = !PrefUtils.isAdFree(getActivity());
		if (adsEnabled) {
			// contentView is the view onCreateView returned, so it is the same object as the view
			// parameter here.
			setUpAds(contentView);
		}
	}
}
