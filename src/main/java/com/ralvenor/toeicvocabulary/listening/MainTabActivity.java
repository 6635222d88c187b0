/*
 * Main screen: a ViewPager of three tab fragments linked to a TabLayout, with an ad container
 * whose visibility follows the selected page. initViews finds the views and initData then uses
 * them, so initViews must run first. initData creates the fragments, forces an English locale
 * before reading tab titles, and builds the pager. It then starts launch-time work: refreshing the
 * cached apps data over Volley when it is three or more days old, and setting a default reminder
 * when none is stored. The static mainTabActive flag is set in initData and cleared in onDestroy.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.ralvenor.toeicvocabulary.listening.activity.PrivacyPolicyActivity;
import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.encrypt.JNIUtils;
import com.ralvenor.toeicvocabulary.listening.fragment.CenterTabFragment;
import com.ralvenor.toeicvocabulary.listening.fragment.LeftTabFragment;
import com.ralvenor.toeicvocabulary.listening.fragment.RightTabFragment;
import com.ralvenor.toeicvocabulary.listening.helper.DateUtils;
import com.ralvenor.toeicvocabulary.listening.helper.LaunchHelper;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.storage.AppsInfoStore;
import com.ralvenor.toeicvocabulary.listening.utils.ad.FullScreenAdUtils;
import com.ralvenor.toeicvocabulary.listening.utils.reminder.ReminderManager;
import com.ralvenor.toeicvocabulary.listening.view.DialogHelper;
import com.ralvenor.toeicvocabulary.listening.view.RateAppDialog;
import com.ralvenor.toeicvocabulary.listening.view.dialog.ExitAppDialog;

import english.mimosa.toeicvocabulary.R;

import java.util.ArrayList;
import java.util.Locale;

public class MainTabActivity extends BaseActivity{

    /**
     * Position of the last page chosen through onPageSelected. It stays 0 until the user changes
     * page.
     */
    int currentPage;
    /**
     * Static, so it can be read without a reference to the activity. It is true from initData
     * until onDestroy.
     */
    public static boolean mainTabActive = false;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View topShadowView;
    private AnimationDrawable loadingAnimation;

    private RightTabFragment rightTabFragment;
    private LeftTabFragment leftTabFragment;
    private CenterTabFragment centerTabFragment;

    /**
     * A fragment's position in this list is the page position the adapter serves, so the list
     * order is the tab order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] tabTitles;
    private LinearLayout adLayout;

    private void logKillApp() {
        Log.e("---kill app---", "--kill-app---");
    }

    /**
     * Downloads the apps data and stores it with AppsInfoStore. The timestamp checked in initData
     * is written only on success, so after a failed request, whose error is ignored, the next
     * launch tries again. A new request queue is created on each call.
     */
    private void fetchAppsInfo () {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppsInfoStore.save(getApplicationContext(),response);
                PrefUtils.putLong(getApplicationContext(), "LAST_UPDATE_APPS_DATA_TIME",
                        System.currentTimeMillis());
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        String url = PrefUtils.getAppsInfoUrl(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listener, errorListener);
        requestQueue.add(stringRequest);
    }

    /**
     * Overrides the locale in the app's resource configuration, so later resource lookups resolve
     * to English resources. Any exception is only printed.
     */
    private void setEnglishLocale() {
        try {
            Configuration configuration = getResources().getConfiguration();
            configuration.locale = Locale.ENGLISH;
            getResources().updateConfiguration(configuration, null);
        } catch (Exception e)   {
            e.printStackTrace();
        }
    }

    /**
     * Serves pages from the fragments list and titles from tabTitles by the same position.
     * tabTitles therefore needs at least as many entries as there are fragments, or getPageTitle
     * throws.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    private void setupViewPager() {

        // add the fragments in the same order as the tabs are displayed
        fragments.add(leftTabFragment);
        fragments.add(centerTabFragment);
        fragments.add(rightTabFragment);

        TabPagerAdapter mSectionsPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter
        viewPager.setAdapter(mSectionsPagerAdapter);

        // setupWithViewPager builds the tabs from the adapter's page count and titles, so the
        // adapter has to be set first.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // This runs only when the page changes. The ad area's state for the first page shown
            // comes from initViews.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // the ad area is hidden on the first tab only
                switch (position) {
                    case 0:
                        adLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        adLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        adLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        topShadowView = findViewById(R.id.view_top_shadow);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

        Log.d("app.debug","Package Name: " + JNIUtils.getNativeKey1(this));
        Log.d("app.debug","length of package name: " + JNIUtils.callPknName(this));

        rightTabFragment = new RightTabFragment();
        leftTabFragment = new LeftTabFragment();
        centerTabFragment = new CenterTabFragment();

        mainTabActive = true;

        setEnglishLocale();

        topShadowView.setVisibility(View.GONE);
        // Read after setEnglishLocale so the titles follow the forced locale. The array's order
        // must match the fragment order.
        tabTitles = getResources().getStringArray(R.array.main_tab);

        setupViewPager();

        new LaunchHelper().onLaunch(this);
        // With no stored time, the default 0L is the start point, so a first launch counts as
        // stale and fetches. After that, a fetch happens once the last successful one is three or
        // more days back.
        if (DateUtils.daysBetween(PrefUtils.getLong(this,
                "LAST_UPDATE_APPS_DATA_TIME", 0L),
                System.currentTimeMillis()) >= 3) {
            fetchAppsInfo();
        }

        // Records the current time as the last exercise time each time initData runs.
        PrefUtils.putLong(this,"last_exercise_time", System.currentTimeMillis());
        // "test" is a default used only to detect a missing remind_time value. The default
        // reminder is set when no time is stored, or when the stored value is literally "test".
        if (PrefUtils.getString(this,"remind_time","test").equals("test")) {
            ReminderManager.getInstance().setDefaultReminder(this);
        }
    }

    @Override
    public void initToolbar() {
        getSupportActionBar().setTitle(getString(R.string.app_name));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tab_main;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the activity here; what happens next is left
        // to ExitAppDialog.
        new ExitAppDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so code reading the static flag sees that this screen is gone. The ad utility's
        // callbacks are released in the same step.
        mainTabActive = false;
        FullScreenAdUtils.getInstance().releaseCallbacks();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Only logs; returning super's result keeps the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logKillApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each handled item returns true to mark the click as consumed. Unknown ids fall through
        // to super.
        switch (id) {
            case R.id.rate_app:
                RateAppDialog rateApp = new RateAppDialog(this, new DialogHelper());
                rateApp.showDialog();
                return true;
            case R.id.privacy_bt:
                Intent webPage = new Intent(MainTabActivity.this, PrivacyPolicyActivity.class);
                startActivity(webPage);
                return true;
            case R.id.removeAds:

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The stop is posted to the calling thread's handler, so it runs after onPause returns.
        // The null check covers a screen where no animation was assigned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingAnimation != null) {
                    if (loadingAnimation.isRunning()) loadingAnimation.stop();
                }
            }
        });
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A denied request, or a cancelled one that arrives with an empty array, shows a toast. A
        // grant needs no action here, and other request codes are ignored.
        switch (requestCode) {
            case 113: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                } else {

                    Toast.makeText(this,"Permission failed",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause: the restart is posted so it runs after super.onResume completes, and
        // only if an animation exists and is not already running.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingAnimation != null) {
                    if (!loadingAnimation.isRunning()) loadingAnimation.start();
                }
            }
        });
    }
}
