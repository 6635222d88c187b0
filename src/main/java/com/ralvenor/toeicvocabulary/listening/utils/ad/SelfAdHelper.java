/*
 * Renders a house banner for another app from the JSON array returned by
 * RemoteConfigUtils.getAppsJson: showSelfAd picks one entry at random, fills the inflated
 * selfad_layout with its name, description, action text and icon, and puts that view alone into
 * the parent's self_ad container. Fields missing from an entry read as empty strings through
 * optString, and an empty name or description hides its text view. Tapping the banner tries a
 * market intent first and falls back to opening the URL.
 */
package com.ralvenor.toeicvocabulary.listening.utils.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvenor.toeicvocabulary.listening.data.RemoteConfigUtils;
import com.ralvenor.toeicvocabulary.listening.helper.IntentUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import english.mimosa.toeicvocabulary.R;

import java.util.Random;

import lib.ads.size.AdSizes;

import org.json.JSONArray;

public class SelfAdHelper {
    private Bitmap bitmap = null;

    public void recycleBitmap(){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }


    }

    public void showSelfAd(final Activity activity, ViewGroup parent){
        String data = RemoteConfigUtils.getAppsJson(activity);
        if(parent!=null && !data.equals("")){
            try {
                JSONArray array = new JSONArray(data);

                int min = 0;
                int max = array.length() - 1;
                Random r = new Random();

                // nextInt(max - min + 1) + min yields 0 to length - 1; with five entries
                // nextInt(5) gives 0 to 4. An empty array makes the bound 0, nextInt throws and
                // the catch below ends the call.
                int index = r.nextInt((max - min) + 1) + min;

                // Skip this app itself and pick again from the remaining entries
                if(array.getJSONObject(index).optString("package", "").equals("english.mimosa.toeicvocabulary") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    array.remove(index);
                    r = new Random();
                    index = r.nextInt(array.length()) + min;
                }
                final String marketUrl = array.getJSONObject(index).optString("market_url", "");
                final String name = array.getJSONObject(index).optString("app_name", "");
                final String packageName = array.getJSONObject(index).optString("package", "");
                String description = array.getJSONObject(index).optString("app_des", "");
                String imageUrl = array.getJSONObject(index).optString("app_icon", "");
                String callToActionText = array.getJSONObject(index).optString("action", "");
                View rootView = LayoutInflater.from(activity).inflate(R.layout.selfad_layout, null);
                AdSizeUtils.getAdSize(activity.getApplicationContext()).getHeight();
                // This pixel height sets both the banner height and the square icon side, while
                // the root view spans the full screen width in pixels.
                int iconHeight = AdSizes.banner.getHeightInPixels(activity);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels , iconHeight);
                rootView.setLayoutParams(lp);
                ImageView iconImageView = (ImageView) rootView.findViewById(R.id.icon);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconImageView.getLayoutParams();
                layoutParams.height = iconHeight;
                layoutParams.width = iconHeight;
                iconImageView.setLayoutParams(layoutParams);
                TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
                if(name.equals("")){
                    titleTextView.setVisibility(View.GONE);
                }else {
                    // Html.fromHtml lets the remote name and description carry markup; the action
                    // text below is set as plain text.
                    titleTextView.setText(Html.fromHtml(name));
                }
                TextView urlTextView = (TextView) rootView.findViewById(R.id.url);
                if(description.equals("")){
                    urlTextView.setVisibility(View.GONE);
                }else{
                    urlTextView.setText(Html.fromHtml(description));
                }

                TextView callToActionTextView = (TextView) rootView.findViewById(R.id.btn_click);
                callToActionTextView.setText(callToActionText);

                RequestCreator requestCreator = Picasso.get().load(imageUrl);

                // The placeholder shows until Picasso finishes loading the remote icon into the
                // view.
                requestCreator.placeholder(R.drawable.ic_download_apps);
                requestCreator.into(iconImageView);
                LinearLayout adManagerViewGroup = (LinearLayout) parent.findViewById(R.id.self_ad);
                // Clearing first makes repeated calls replace the banner instead of stacking;
                // parent must hold a LinearLayout with id self_ad, or the cast or lookup fails
                // into the catch with the container untouched.
                adManagerViewGroup.removeAllViews();
                adManagerViewGroup.addView(rootView);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Any failure to start the market intent falls back to
                            // IntentUtils.openUrl; only ActivityNotFoundException from that
                            // fallback is caught, logged and shown as a toast.
                            activity.startActivity(IntentUtils.createMarketIntent(activity, marketUrl));
                        }catch (Exception e){
                            e.printStackTrace();
                            try {
                                IntentUtils.getInstance().openUrl(activity, marketUrl);
                            } catch (ActivityNotFoundException ex) {
                                Log.w("app.debug", "openURL() failed to open URL", ex);
                                Toast.makeText(activity, R.string.message_couldNotOpenUrl, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
