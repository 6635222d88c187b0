/*
 * Keeps a process-wide queue of Google Mobile Ads interstitials: construction starts a load, each
 * successful load appends to loadedAds, and showAdWithCallback shows the oldest queued ad, moves
 * it to shownAds and starts a new load once the queue is empty. Shows are spaced at least 45
 * seconds apart through lastShowTime. Ads load with the application context from App.getContext,
 * while showing needs the caller's Activity. releaseCallbacks later clears the content callbacks
 * held by ads already shown.
 */
package com.ralvenor.toeicvocabulary.listening.utils.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ralvenor.toeicvocabulary.listening.base.App;

import java.util.ArrayList;

public class FullScreenAdUtils {
    public static String TAG = "FullScreenAdUtils";
    /**
     * Single shared instance, created lazily by getInstance while holding the class lock, so
     * concurrent first calls build only one.
     */
    private static FullScreenAdUtils instance;
    private Context context;

    private ArrayList<InterstitialAd> shownAds;
    private ArrayList<InterstitialAd> loadedAds;

    /**
     * Starts at 0, so the first show is never held back by the 45-second gap.
     */
    private long lastShowTime;

    public FullScreenAdUtils() {
        loadedAds = new ArrayList<>(1);
        context = App.getContext();
        shownAds = new ArrayList<>();
        loadAd();
    }

    public static FullScreenAdUtils getInstance() {
        synchronized (FullScreenAdUtils.class) {
            if (instance == null)
                instance = new FullScreenAdUtils();
            return instance;
        }
    }

    /**
     * Each call starts one independent request whose result arrives later through the callback, so
     * several calls before any completes can queue several ads. A failed load is only logged; the
     * next show attempt on an empty queue requests again.
     */
    public void loadAd()  {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, AdUnitIds.secondaryAdUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i(TAG, "onAdFailedToLoad" + loadAdError.getMessage());
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            loadedAds.add(interstitialAd);
                            Log.d(TAG, "initFullScreenAd call -> onAdLoaded, mInterstitialAd.size = " + loadedAds.size());
                            Log.i(TAG, "onAdLoaded");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e){
            e.printStackTrace();
        }
    }

    public boolean showAd(Activity activity) {
        return showAdWithCallback(activity, new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when the ad is dismissed.
                    Log.d(TAG, "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "The ad failed to show." + adError.toString());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "The ad was shown.");
                }
            });
    }

    /**
     * The empty-queue reload runs before the time check, so even a call rejected by the gap still
     * starts a load. Example: after a show at time t, a call at t+30 s returns false and one at
     * t+46 s goes on. With nothing queued, get(0) throws and the catch returns false.
     */
    public boolean showAdWithCallback(Activity activity, FullScreenContentCallback callback) {
        try{
            Log.d(TAG, "showFullScreenAd call, mInterstitialAd.size = " + loadedAds.size());
            if (loadedAds.size() == 0) {
                loadAd();
            }

            if(System.currentTimeMillis() - lastShowTime < 45000){
                return false;
            }

            InterstitialAd interstitialAd = loadedAds.get(0);
            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(callback);
                interstitialAd.show(activity);
                // Removed after show so the same ad is never offered twice; it moves to shownAds
                // so releaseCallbacks can clear its callback.
                loadedAds.remove(interstitialAd);
                if (loadedAds.size() == 0) {
                    loadAd();
                }
                shownAds.add(interstitialAd);
                lastShowTime = System.currentTimeMillis();
                Log.d(TAG, "showFullScreenAd call, destoryList.size = " + shownAds.size() + "| mInterstitialAd.size = " + loadedAds.size());
                return true;
            } else {
                Log.d(TAG, "The interstitial interstitialAd wasn't ready yet.");
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        catch (Error e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Clears the content callback on every ad shown so far, so none of them keeps a reference to
     * the callbacks passed in, then lets go of those ads.
     */
    public void releaseCallbacks(){
        try {
            if (shownAds != null && shownAds.size() > 0 ) {
                for (InterstitialAd ad : shownAds) {
                    if (ad != null) {
                        ad.setFullScreenContentCallback(null);
                    }
                }
                // The list is emptied only after every callback has been cleared, so later calls
                // start with no shown ads.
                shownAds.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
