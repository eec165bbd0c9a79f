/*
 * This final customization step previews the saved background, hands and markers and lets the user
 * pick a widget layout from a two-column grid. It also sends all four choices to the watch over
 * the Wearable data layer. initialize reads the zero-based choices from the package's private
 * preferences and builds the previews and WidgetsAdapter; taps on the adapter update
 * selectedWidgets and the preview through singleImageClickListener. A GoogleApiClient built in
 * onCreate connects in onStart and disconnects in onStop. Sync saves the widget pick, writes a
 * data item with the four one-based values, then requests an interstitial, while back finishes
 * only after the interstitial closes, if one is shown.
 */
package com.tordania.watch.face.template2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.tordania.watch.face.template2.adapters.WidgetsAdapter;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

/**
 * Implements the connection callbacks so it can register itself with the GoogleApiClient; all
 * three handlers are empty.
 */
public class CustomizeWidgetsActivity extends WAMSActivity implements View.OnClickListener, WidgetsAdapter.SingleImageClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    ImageView backBtn, syncBtn, prevCircleBg, prevSquareBg, prevCircleHands, prevSquareHands, prevCircleWidget, prevSquareWidget, prevCircleMarker, prevSquareMarker;
    SharedPreferences spf;
    SharedPreferences.Editor spfEditor;

    RecyclerView widgetsRecycler;
    WidgetsAdapter widgetsAdapter;
    GridLayoutManager gridLayoutManager;
    /**
     * Zero-based indexes as stored in preferences; drawable names and synced values add one.
     */
    int selectedWidgets = 0 , selectedBackground = 0, selectedHands = 0, selectedMarkers = 0;
    TextView title;
    Typeface typeface;
    RelativeLayout BannerHolder;

    /**
     * Built in onCreate, and used by onStart, onStop and syncWatchFace.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_widgets);
        initialize();

        // The client is only built here; connecting waits for onStart.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Wearable.API).build();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the adapter's native ad whenever the screen returns to the foreground.
        if(widgetsAdapter!=null)
            widgetsAdapter.loadNativeAd();
    }

    private void initialize()
    {
        BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);
        // Initialise views
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        syncBtn = (ImageView) findViewById(R.id.sync_btn);
        syncBtn.setOnClickListener(this);

        prevCircleHands = (ImageView)findViewById(R.id.preview_circle_hands);
        prevSquareHands = (ImageView)findViewById(R.id.preview_square_hands);

        prevCircleBg = (ImageView)findViewById(R.id.preview_circle_bg);
        prevSquareBg = (ImageView)findViewById(R.id.preview_square_bg);

        prevCircleMarker = (ImageView)findViewById(R.id.preview_circle_markers);
        prevSquareMarker = (ImageView)findViewById(R.id.preview_square_markers);

        prevCircleWidget = (ImageView)findViewById(R.id.preview_circle_widgets);
        prevSquareWidget = (ImageView)findViewById(R.id.preview_square_widgets);

        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
        title = (TextView)findViewById(R.id.header_widgets_text);
        title.setTypeface(typeface);

        // Shared preferences
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The editor is kept in a field because the sync button writes through it later.
        spfEditor = spf.edit();

        selectedWidgets = spf.getInt(getString(R.string.WIDGETS_NUMBER), 0);
        selectedBackground = spf.getInt(getString(R.string.BACKGROUND_NUMBER), 0);
        selectedHands = spf.getInt(getString(R.string.HANDS_NUMBER), 0);
        // Markers can be read here because the markers screen commits them before starting this
        // one.
        selectedMarkers = spf.getInt(getString(R.string.MARKERS_NUMBER), 0);

        //Preview set

        Paint paint;
        // Same DST_IN masking as the markers screen: the round preview keeps background pixels
        // only where mask_round is opaque, and the square one shows the full bitmap.
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_round);
        Bitmap watchFaceBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("watch_bg_" + (selectedBackground + 1) + "_0", "drawable", getPackageName()));
        Bitmap resultBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resultBitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(watchFaceBitmap, 0, 0, null);
        mCanvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(null);

        prevCircleBg.setImageBitmap(resultBitmap);
        prevSquareBg.setImageBitmap(watchFaceBitmap);

        prevCircleHands.setImageResource(getResources().getIdentifier("hands_" + (selectedHands + 1) + "_custom", "drawable", getPackageName()));
        prevSquareHands.setImageResource(getResources().getIdentifier("hands_" + (selectedHands + 1) + "_custom", "drawable", getPackageName()));

        // Example: selectedMarkers 0 shows ticks_c1 on the round preview and ticks_s1 on the
        // square one.
        prevCircleMarker.setImageResource(getResources().getIdentifier("ticks_c" + (selectedMarkers + 1), "drawable", getPackageName()));
        prevSquareMarker.setImageResource(getResources().getIdentifier("ticks_s" + (selectedMarkers + 1), "drawable", getPackageName()));

        widgetsRecycler = (RecyclerView)findViewById(R.id.widgets_recycler);
        widgetsAdapter = new WidgetsAdapter(this, this);
        widgetsRecycler.setAdapter(widgetsAdapter);
        // Two columns, vertical scroll; view type 0 takes both columns and other types take one.
        gridLayoutManager = new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans the full row
                switch (widgetsAdapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        widgetsRecycler .setLayoutManager(gridLayoutManager);
        widgetsRecycler.setHasFixedSize(true);
        widgetsRecycler.setItemAnimator(new DefaultItemAnimator());

        // Runs last, after widgetsAdapter exists, so the saved widget is both drawn and
        // highlighted.
        setWidgetsToPreview(selectedWidgets);
    }

    /**
     * Maps a zero-based position to date_interface_ plus (position + 1), e.g. 3 gives
     * date_interface_4, on both previews, then moves the adapter highlight.
     */
    private void setWidgetsToPreview(int position)
    {
        prevCircleWidget.setImageResource(getResources().getIdentifier("date_interface_" + (position + 1), "drawable", getPackageName()));
        prevSquareWidget.setImageResource(getResources().getIdentifier("date_interface_" + (position + 1), "drawable", getPackageName()));
        widgetsAdapter.setSelection(position);
    }
    /**
     * Packs all four choices under the fixed path /analog_watch_face_config, using keys from
     * string resources and adding one to each index, so background index 0 is sent as 1. The
     * pending result of putDataItem is not awaited, so the method returns before delivery.
     */
    private void syncWatchFace()
    {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/analog_watch_face_config");
        // Add your preferences
        putDataMapRequest.getDataMap().putInt(getString(R.string.BG_CHANGE_KEY), (selectedBackground + 1));
        putDataMapRequest.getDataMap().putInt(getString(R.string.MARKERS_CHANGE_KEY), (selectedMarkers + 1));
        putDataMapRequest.getDataMap().putInt(getString(R.string.HANDS_CHANGE_KEY), (selectedHands + 1));
        putDataMapRequest.getDataMap().putInt(getString(R.string.GADGETS_CHANGE_KEY), (selectedWidgets + 1));

        PutDataRequest putDataReq = putDataMapRequest.asPutDataRequest();
        Wearable.DataApi.putDataItem(googleApiClient, putDataReq);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.sync_btn:
            {
                // Only the widget choice is saved here; the other three were stored by earlier
                // screens and are sent from the fields read in initialize.
                spfEditor.putInt(getString(R.string.WIDGETS_NUMBER), selectedWidgets);
                spfEditor.commit();
                // Sending follows the commit and uses the in-memory fields rather than re-reading
                // preferences.
                syncWatchFace();
                // The return value is ignored, and onInterstitialClose does nothing for the Sync
                // id, so the screen stays open after syncing.
                WAMS.getInstance().showInterstitial(CustomizeWidgetsActivity.this, getString(R.string.Sync), this);
                break;
            }
        }
    }
    @Override
    public void singleImageClickListener(View v, int position) {
        // Only the field and the preview change; the choice is saved when Sync is tapped.
        selectedWidgets = position;
        setWidgetsToPreview(position);
    }
    //--- Google API Client
    @Override
    public void onStart() {
        super.onStart();
        // The connect here pairs with the disconnect in onStop, so the data layer connection is
        // held only between start and stop.
        googleApiClient.connect();
    }

    // Disconnect from the data layer when the Activity stops
    @Override
    public void onStop() {
        // Disconnect also while the connection is still being made.
        if (null != googleApiClient && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Empty: syncing does not wait for this callback and uses the client whenever Sync is tapped.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }
    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onBackPressed() {

        // WAMS Interstitial
        if(!WAMS.getInstance().showInterstitial(CustomizeWidgetsActivity.this, getString(R.string.Back), this)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
    // ----- WAMS Call Backs
    @Override
    public void onAppStartLoaded(int i, ProviderManager providerManager) {

    }
    @Override
    public void onAppStartAllFailed() {

    }
    // Called when App is ready
    @Override
    public void onAppStartReady(boolean b) {
    }
    // Called when banner view is Ready
    @Override
    public void onWAMSBannerReady(String actionID) {
        // Any existing banner is removed first so repeated ready callbacks leave one; a null
        // banner leaves the holder unchanged.
        View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if(banner != null)
        {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }
    // Called when interstitial  is Closed
    @Override
    public void onInterstitialClose(String actionID) {
        // Closing the Sync interstitial falls through here without finishing; only the Back id
        // closes the screen.
        if (actionID.equalsIgnoreCase(getString(R.string.Back)))
        {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
