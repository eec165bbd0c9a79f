/*
 * Shows the predefined face styles in a vertical list and pushes the chosen one to the paired
 * watch. Tapping a row stores its zero-based position in selectedStyle and has the adapter move
 * the highlight. The sync button saves that same index under four preference keys and sends it
 * plus one under four change keys as a wearable data item. It then shows an interstitial. The
 * GoogleApiClient built in onCreate is connected in onStart and disconnected in onStop, so syncing
 * only reaches the watch while the screen is started. Back shows an interstitial tagged Back, and
 * the screen finishes either at once or when that interstitial closes.
 */
package com.tordania.watch.face.template2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.tordania.watch.face.template2.adapters.PredefinedFacesAdapter;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

public class PredefinedActivity extends WAMSActivity implements View.OnClickListener, PredefinedFacesAdapter.PredefinedFaceClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    SharedPreferences.Editor spfEditor;
    SharedPreferences spf;

    /**
     * Zero-based position of the chosen row, set to 0 in initialize, so syncing before any tap
     * sends the first style.
     */
    int selectedStyle;

    RelativeLayout BannerHolder;

    ImageView backBtn;
    ImageView syncBtn;

    RecyclerView predefinedFacesRecycler;
    PredefinedFacesAdapter predefinedFacesAdapter;

    //Maintain the connection to google api
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predefined);

        // Must run after setContentView, because every findViewById in initialize needs the
        // inflated layout.
        initialize();
        //Build the GoogleApiClient
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
    }

    private void initialize(){
        //SharedPreferences
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The editor is kept for the activity's lifetime, and its edits persist only at the commit
        // in the sync branch of onClick.
        spfEditor = spf.edit();
        //Current selection
        selectedStyle = 0;

        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        syncBtn = (ImageView) findViewById(R.id.sync_btn);
        syncBtn.setOnClickListener(this);

        predefinedFacesRecycler = (RecyclerView) findViewById(R.id.predefined_faces_recycler);
        // The activity is passed twice: once as the Context and once as the listener whose
        // predefinedFaceClickListener receives row taps.
        predefinedFacesAdapter = new PredefinedFacesAdapter(PredefinedActivity.this, PredefinedActivity.this);
        predefinedFacesRecycler.setAdapter(predefinedFacesAdapter);
        predefinedFacesRecycler.setLayoutManager(new LinearLayoutManager(PredefinedActivity.this, LinearLayoutManager.VERTICAL, false));
        // The list's own size does not change with its content, so RecyclerView can skip relayout
        // of the list when items change.
        predefinedFacesRecycler.setHasFixedSize(true);
        predefinedFacesRecycler.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.sync_btn:
                //Remember last style selection
                spfEditor.putInt(getString(R.string.BACKGROUND_NUMBER), selectedStyle);
                spfEditor.putInt(getString(R.string.HANDS_NUMBER), selectedStyle);
                spfEditor.putInt(getString(R.string.MARKERS_NUMBER), selectedStyle);
                spfEditor.putInt(getString(R.string.WIDGETS_NUMBER), selectedStyle);
                // commit writes synchronously, so the preferences are saved before the data item
                // is sent below.
                spfEditor.commit();

                //Send configuration update to the watch
                syncWatchFace();
                //Show interstitial
                WAMS.getInstance().showInterstitial(PredefinedActivity.this, getString(R.string.Sync), PredefinedActivity.this);
                break;
        }
    }

    //Sync watchface style change to the android wear
    private void syncWatchFace() {
        //Send update message
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/analog_watch_face_config");

        //Add specific update key for the background
        putDataMapRequest.getDataMap().putInt(getString(R.string.BG_CHANGE_KEY), selectedStyle + 1);

        //Add specific update key for the markers
        putDataMapRequest.getDataMap().putInt(getString(R.string.MARKERS_CHANGE_KEY), selectedStyle + 1);

        //Add specific update key for the hands
        putDataMapRequest.getDataMap().putInt(getString(R.string.HANDS_CHANGE_KEY), selectedStyle + 1);

        //Add specific update key for the widgets / complications
        putDataMapRequest.getDataMap().putInt(getString(R.string.GADGETS_CHANGE_KEY), selectedStyle + 1);

        //Build and send the message
        PutDataRequest putDataReq = putDataMapRequest.asPutDataRequest();
        // Every key in the map carries selectedStyle + 1, so a list position of 2 reaches the
        // watch as 3 for all four parts. The path is fixed, so each sync replaces the same data
        // item.
        Wearable.DataApi.putDataItem(googleApiClient, putDataReq);
    }

    //User selected a predefined style
    @Override
    public void predefinedFaceClickListener(View v, int position) {
        //Save selected style
        selectedStyle = position;
        // Only the highlight changes here, and nothing is saved or sent until the sync button is
        // pressed.
        predefinedFacesAdapter.setSelectedStyle(position);
    }

    //User pressed the back button
    @Override
    public void onBackPressed() {
        // When showInterstitial returns false the screen closes now. Otherwise closing waits for
        // onInterstitialClose, which finishes only for the Back tag.
        if(!WAMS.getInstance().showInterstitial(PredefinedActivity.this, getString(R.string.Back), PredefinedActivity.this)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /*Google API events*/
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The three connection callbacks only log, so a failed or suspended connection is not
        // retried here.
        Log.d("GOOGLE_API_TEST", "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("GOOGLE_API_TEST", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("GOOGLE_API_TEST", "onConnectionFailed");
    }

    @Override
    public void onStart() {
        // Connecting here and disconnecting in onStop keeps the connection open only while the
        // activity is started.
        super.onStart();
        //Start google API connection
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        //Stop google API connection
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            // Disconnect is skipped when the client is neither connected nor connecting. The null
            // check covers a client that was never built.
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    //WAMS Events
    @Override
    public void onAppStartLoaded(int providers, ProviderManager providerManager) {

    }

    /**
     * No action is taken on the app-start events on this screen.
     */
    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onAppStartReady(boolean slider) {

    }

    @Override
    public void onWAMSBannerReady(String s) {
        // addBanner can return null. The holder is cleared first so a repeated ready event
        // replaces the banner instead of stacking a second one.
        View banner = WAMS.getInstance().addBanner(PredefinedActivity.this, getString(R.string.Banner));
        if (banner != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }

    @Override
    public void onInterstitialClose(String s) {
        // Only the Back-tagged interstitial finishes the activity, with the same fade as the
        // direct finish in onBackPressed.
        if (s.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
