/*
 * Hosts the main screen: a toolbar with a tab title and a year spinner above a tab host whose five
 * tabs each embed a CommonListActivity through a LocalActivityManager. Picking a year stores it
 * and starts GetUpdatesAsyncTask; the refresh menu item, the license allow callback and
 * appLoadedFirstTime also start it, each passing this activity as the task's listener. A tab
 * change recolors the indicators, shows the tab's label as the title and rebuilds that tab's list
 * adapter. License denial or a licensing error finishes the activity, and the splash ad activity
 * is started on the first creation within a process.
 */
package com.selvilio.racingyearbook2013.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.application.RacingYearbookApplication;
import com.selvilio.racingyearbook2013.domain.PreferenceManager;
import com.selvilio.racingyearbook2013.interfaces.OnAppLoadedFirstTimeInterface;
import com.selvilio.racingyearbook2013.task.GetUpdatesAsyncTask;
import com.selvilio.racingyearbook2013.util.PermissionUtils;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.List;

public class MainTabActivity extends AppCompatActivity implements TabHost.OnTabChangeListener, LicenseCheckerCallback,
        AdapterView.OnItemSelectedListener, OnAppLoadedFirstTimeInterface {
    /**
     * Runs the tab activities inside this one. It must receive dispatchCreate before
     * TabHost.setup, and dispatchDestroy in onDestroy.
     */
    private LocalActivityManager mLocalActivityManager;

    /**
     * Created on the UI thread in onCreate; allow() posts to it so the update task starts on that
     * thread.
     */
    private Handler mUiHandler;


    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    // Generate 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };


    /**
     * Tag of the current tab, which is its label text. It is set in onTabChanged and used to fetch
     * the tab's activity from mLocalActivityManager.
     */
    private String selectedTabTagName;
    /**
     * Set to this activity in onCreate and handed to GetUpdatesAsyncTask as its
     * OnAppLoadedFirstTimeInterface.
     */
    private OnAppLoadedFirstTimeInterface listener;

    /**
     * Years offered by the spinner; a spinner position is an index into this list.
     */
    private List<Integer> availableYearList;
    private TextView tvTitle;

    /**
     * Bindings to spinner.
     */
    private TextView selectedSpinnerText;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_tab);

        // Must be loaded before setUpToolbar, which builds the spinner adapter from this list.
        availableYearList = ((RacingYearbookApplication) getApplicationContext()).getAvailableYearList();

        setUpToolbar();

        PermissionUtils.checkPermission(this, PermissionUtils.PERMISSION_WRITE_EXTERNAL_STORAGE);

        mUiHandler = new Handler();

        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Construct the licensing policy.
        ServerManagedPolicy mServerPolicy = new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId));


        TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Setting the tab host up with the activity manager lets tabs use intents as their
        // content, and the change listener is registered before any tab is added.
        mLocalActivityManager = new LocalActivityManager(this, false);
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        mTabHost.setup(mLocalActivityManager);
        mTabHost.setOnTabChangedListener(this);

        addTab(R.string.tab_label_race, R.drawable.ic_tab_race, RaceListActivity.class);
        addTab(R.string.tab_label_horse, R.drawable.ic_tab_horse, HorseListActivity.class);
        addTab(R.string.tab_label_jockey, R.drawable.ic_tab_jockey, JockeyListActivity.class);
        addTab(R.string.tab_label_trainer, R.drawable.ic_tab_trainer, TrainerListActivity.class);
        addTab(R.string.tab_label_track, R.drawable.ic_tab_track, TrackListActivity.class);
        // Runs after the tabs exist, because it looks up the current tab's view.
        setTabColors();


        listener = this;

        // The splash ad shows once per process, over the tabs.
        if (!RacingYearbookApplication.IsSplashBoolean) {
            // The flag is set before the splash starts, so a later onCreate in the same process
            // skips it.
            RacingYearbookApplication.IsSplashBoolean = true;
            startActivity(new Intent(this, SplashAdsActivity.class));
        }
    }

    /**
     * Method to set up toolbar with title and custom spinner/drop down menu item.
     */
    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // For tab title on top row of screen.
        tvTitle = (TextView) toolbar.findViewById(R.id.titleTv);

        // Initialize title spinner.
        Spinner spinner = (Spinner) toolbar.findViewById(R.id.yearSpinner);
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this,
                R.layout.spinner_item, availableYearList);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Shows the stored year, so the first selection syncs it rather than the list's first.
        spinner.setSelection(availableYearList.indexOf(PreferenceManager.getInstance().getChosenYear()));
        // add listener to spinner
        spinner.setOnItemSelectedListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu, menu);
        return true;
    }


    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both site URLs are built from the host string resource on every menu selection.
        String futureRacesUrl = String.format("http://%s/yearbook/FutureRaces.cfm", getString(R.string.http_host_full_site));
        String eryAppUrl = String.format("http://%s/ERYapp/", getString(R.string.http_host_full_site));

        switch (item.getItemId()) {
            case R.id.mi_refresh:
                GetUpdatesAsyncTask asyncTask = new GetUpdatesAsyncTask(this, MainTabActivity.this);
                asyncTask.execute();
                break;
            case R.id.mi_quit:
                finish();
                break;
            case R.id.mi_search:
                // Search is handed to the list activity of the current tab.
                reinitializeSpecificSearchTabContent();
                break;

            case R.id.mi_future_races:
                Intent futureRacesIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(futureRacesUrl));
                startActivity(futureRacesIntent);
                break;

            case R.id.mi_learn_more:
                Intent eryAppIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(eryAppUrl));
                startActivity(eryAppIntent);
                break;
        }

        // Reports every item as handled, including ids not matched above.
        return true;
    }



    private void updateYear(int newYear) {

        // The chosen year is stored before the update task starts.
        PreferenceManager.getInstance()
                .updateChosenYear(newYear);

        GetUpdatesAsyncTask asyncTask = new GetUpdatesAsyncTask(this, listener);
        asyncTask.execute();
    }

    /**
     * This method is to reinitialize the data of the selected tab.
     */
    public void reinitializeTabContent() {
        TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        FrameLayout frameLayout = mTabHost.getTabContentView();
        int childCount = frameLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (mLocalActivityManager != null) {
                // get the active Activity by its tag
                CommonListActivity activeActivity = (CommonListActivity) mLocalActivityManager.getActivity(selectedTabTagName);
                activeActivity.initializeListAdapter();
            }
        }
    }

    /*
     * reinitialize the data for that particular tab which is selected.
     * @param selectedActivity
     */
    public void reinitializeSpecificTabContent(Activity selectedActivity) {
        TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        FrameLayout frameLayout = mTabHost.getTabContentView();
        int childCount = frameLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // Only the child that is the tab host's current view triggers a rebuild.
            if (mTabHost.getCurrentView() == frameLayout.getChildAt(i)) {
                ((CommonListActivity) selectedActivity).initializeListAdapter();
            }
        }
    }

    public void reinitializeSpecificSearchTabContent() {
        TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        FrameLayout frameLayout = mTabHost.getTabContentView();
        int childCount = frameLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (mLocalActivityManager != null) {
                // get the active Activity by its tag
                CommonListActivity activeActivity = (CommonListActivity) mLocalActivityManager.getActivity(selectedTabTagName);
                // As with rebuilding, only the child that is the current view starts the search.
                if (mTabHost.getCurrentView() == frameLayout.getChildAt(i)) {
                    activeActivity.onSearchRequested();
                }
            }
        }
    }

    @Override
    public void onTabChanged(String tabTag) {
        setTabColors();

        // Set tab name as toolbar title.
        if (tvTitle != null)
            tvTitle.setText(tabTag);

        selectedTabTagName = tabTag;

        // The tag equals the label passed to newTabSpec in addTab, so it finds that tab's embedded
        // activity.
        Activity selectedActivity = mLocalActivityManager.getActivity(tabTag);
        // reinitialize the Activity class.
        reinitializeSpecificTabContent(selectedActivity);
    }

    private void addTab(int labelId, int drawableId, Class<? extends CommonListActivity> c) {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

        View tabIndicator =LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.tv_tab_txt);
        title.setText(getString(labelId));
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.imgv_tab_icon);
        icon.setImageResource(drawableId);

        // Compares the resolved label text, so the divider is hidden only on the tab whose label
        // string reads Tracks.
        if (getString(labelId).equals("Tracks"))
            tabIndicator.findViewById(R.id.view_divider).setVisibility(View.GONE);

        // The label doubles as the tab tag, which onTabChanged shows as the title and uses to find
        // the activity.
        TabHost.TabSpec spec = tabHost.newTabSpec(getString(labelId)).setIndicator(
                tabIndicator).setContent(new Intent(this, c));
        tabHost.addTab(spec);
    }

    private void setTabColors() {
        Resources resources = getResources();
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

        TabWidget tw = tabHost.getTabWidget();
        int numTabs = tw.getChildCount();

        // All labels are reset to gray first, so only the current tab ends up green.
        for (int i = 0; i < numTabs; ++i) {
            ((TextView) tw.getChildTabViewAt(i).findViewById(R.id.tv_tab_txt)).setTextColor(resources.getColor(R.color.gray_medium));
        }

        // Set the tab text view color while tab is selected.
        ((TextView) tw.getChildTabViewAt(tabHost.getCurrentTab()).
                findViewById(R.id.tv_tab_txt)).setTextColor(resources.getColor(R.color.green_light));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing isFinishing() lets the manager finish the embedded activities when this one is
        // finishing rather than being recreated.
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }

    /* (non-Javadoc)
     * @see com.google.android.vending.licensing.LicenseCheckerCallback#allow(int)
     */
    @Override
    public void allow(int reason) {

        // Starts the task on mUiHandler's thread, the UI thread, whichever thread delivered the
        // license result.
        mUiHandler.post(new Runnable() {
            public void run() {
                // app is licensed. Allow the user to
                // use your application.
                GetUpdatesAsyncTask asyncTask = new GetUpdatesAsyncTask(MainTabActivity.this, listener);
                asyncTask.execute();
            }
        });
    }


    /* (non-Javadoc)
     * @see com.google.android.vending.licensing.LicenseCheckerCallback#dontAllow(int)
     */
    @Override
    public void dontAllow(int reason) {

        // Should not allow access.
        Log.d("MainTabActivity", "dontAllow while checking license reason: " + reason);
        // A denied license closes this screen.
        finish();
    }

    /* (non-Javadoc)
     * @see com.google.android.vending.licensing.LicenseCheckerCallback#applicationError(int)
     */
    @Override
    public void applicationError(int errorCode) {

        Log.d("MainTabActivity", "applicationError while checking license errorCode: " + errorCode);
        // A licensing error also closes the screen, after its code is logged.
        finish();
    }

    /*
         * (non-Javadoc)
         * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
         */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Guards against a missing or empty list; for a list holding years Y0 and Y1, position 1
        // stores and loads Y1.
        if (availableYearList != null && availableYearList.size() > 0)
            updateYear(availableYearList.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public void appLoadedFirstTime() {
        // Switches to the UI thread before starting the update task, as allow() does through its
        // handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetUpdatesAsyncTask asyncTask = new GetUpdatesAsyncTask(MainTabActivity.this, listener);
                asyncTask.execute();
            }
        });
    }


}
