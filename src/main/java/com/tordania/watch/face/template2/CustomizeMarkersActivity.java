/*
 * Shows a watch-face preview built from the saved background, hands and widget choices, and lets
 * the user pick tick markers from a two-column grid. initialize reads the zero-based choices from
 * the package's private preferences, composes the round and square previews, and wires up
 * MarkersAdapter. Taps on the adapter come back through singleImageClickListener, which updates
 * the marker layers and the highlighted cell. The marker pick lives only in selectedMarkers until
 * Next commits it to preferences and opens CustomizeWidgetsActivity, which reads it from there.
 * Leaving by back may first show an interstitial, and in that case finishing waits for
 * onInterstitialClose.
 */
package com.tordania.watch.face.template2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordania.watch.face.template2.adapters.MarkersAdapter;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

/**
 * Acts both as the click listener for the back and next buttons and as the adapter's image-tap
 * listener, so both routes land in this one instance.
 */
public class CustomizeMarkersActivity extends WAMSActivity implements View.OnClickListener, MarkersAdapter.SingleImageClickListener{

    ImageView backBtn, nextBtn, prevCircleBg, prevSquareBg, prevCircleHands, prevSquareHands, prevCircleWidget, prevSquareWidget, prevCircleMarker, prevSquareMarker;
    SharedPreferences spf;
    SharedPreferences.Editor spfEditor;

    RecyclerView markersRecycler;
    MarkersAdapter markersAdapter;
    GridLayoutManager gridLayoutManager;
    /**
     * Zero-based indexes as stored in preferences; drawable names add one, so index 0 maps to
     * names ending in 1.
     */
    int selectedWidgets = 0 , selectedBackground = 0, selectedHands = 0, selectedMarkers = 0;
    TextView title;
    Typeface typeface;
    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_markers);
        initialize();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Asks the adapter to load its native ad each time the screen comes back to the
        // foreground; the null check guards the case where the adapter has not been built.
        if(markersAdapter!=null)
            markersAdapter.loadNativeAd();

        // Preferences are re-read on every resume so the preview follows choices saved by the
        // widgets screen after returning with back; the marker pick stays as tapped until Next.
        selectedWidgets = spf.getInt(getString(R.string.WIDGETS_NUMBER), 0);
        selectedBackground = spf.getInt(getString(R.string.BACKGROUND_NUMBER), 0);
        selectedHands = spf.getInt(getString(R.string.HANDS_NUMBER), 0);

        // Uses the same date_interface_ naming as the widgets screen, with the index plus one.
        // Because onResume runs after onCreate, this replaces the widgets_..._custom image set in
        // initialize, on first display too.
        prevCircleWidget.setImageResource(getResources().getIdentifier("date_interface_" + (selectedWidgets + 1), "drawable", getPackageName()));
        prevSquareWidget.setImageResource(getResources().getIdentifier("date_interface_" + (selectedWidgets + 1), "drawable", getPackageName()));
    }

    /**
     * Must run after setContentView, since every view lookup here depends on the inflated layout.
     */
    private void initialize()
    {
        BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);
        // Initialise views
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        nextBtn = (ImageView) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

        prevCircleHands = (ImageView)findViewById(R.id.preview_circle_hands);
        prevSquareHands = (ImageView)findViewById(R.id.preview_square_hands);

        prevCircleBg = (ImageView)findViewById(R.id.preview_circle_bg);
        prevSquareBg = (ImageView)findViewById(R.id.preview_square_bg);

        prevCircleMarker = (ImageView)findViewById(R.id.preview_circle_markers);
        prevSquareMarker = (ImageView)findViewById(R.id.preview_square_markers);

        prevCircleWidget = (ImageView)findViewById(R.id.preview_circle_widgets);
        prevSquareWidget = (ImageView)findViewById(R.id.preview_square_widgets);

        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
        title = (TextView)findViewById(R.id.header_markers_text);
        title.setTypeface(typeface);

        // Shared preferences
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEditor = spf.edit();

        selectedWidgets = spf.getInt(getString(R.string.WIDGETS_NUMBER), 0);
        selectedBackground = spf.getInt(getString(R.string.BACKGROUND_NUMBER), 0);
        selectedHands = spf.getInt(getString(R.string.HANDS_NUMBER), 0);
        // A key that was never written falls back to 0, the first option.
        selectedMarkers = spf.getInt(getString(R.string.MARKERS_NUMBER), 0);

        //Preview set

        Paint paint;
        // The round preview is the background clipped by the mask: drawing the mask with DST_IN
        // keeps each background pixel only where the mask is opaque, scaled by the mask's alpha.
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_round);
        Bitmap watchFaceBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("watch_bg_" + (selectedBackground + 1) + "_0", "drawable", getPackageName()));
        // The result takes the mask's size, and the background is drawn unscaled from the top-left
        // corner, so any part beyond the mask's bounds is cut off.
        Bitmap resultBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resultBitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(watchFaceBitmap, 0, 0, null);
        mCanvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(null);

        prevCircleBg.setImageBitmap(resultBitmap);
        // The square preview shows the unclipped background bitmap directly.
        prevSquareBg.setImageBitmap(watchFaceBitmap);

        // Example: selectedHands 2 resolves the drawable named hands_3_custom.
        prevCircleHands.setImageResource(getResources().getIdentifier("hands_" + (selectedHands + 1) + "_custom", "drawable", getPackageName()));
        prevSquareHands.setImageResource(getResources().getIdentifier("hands_" + (selectedHands + 1) + "_custom", "drawable", getPackageName()));

        prevCircleWidget.setImageResource(getResources().getIdentifier("widgets_" + (selectedWidgets + 1) + "_custom", "drawable", getPackageName()));
        prevSquareWidget.setImageResource(getResources().getIdentifier("widgets_" + (selectedWidgets + 1) + "_custom", "drawable", getPackageName()));


        markersRecycler = (RecyclerView)findViewById(R.id.markers_recycler);
        // The activity is passed both as the context and as the tap listener.
        markersAdapter = new MarkersAdapter(this, this);
        markersRecycler.setAdapter(markersAdapter);
        // Two columns, vertical scroll, not reversed; the lookup below decides whether a cell
        // takes one column or both.
        gridLayoutManager = new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans the full row
                switch (markersAdapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                     default:
                        // Every other view type takes one of the two columns, so two such items
                        // share a row.
                        return 1;
                }
            }
        });
        markersRecycler .setLayoutManager(gridLayoutManager);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring itself.
        markersRecycler.setHasFixedSize(true);
        markersRecycler.setItemAnimator(new DefaultItemAnimator());

        // Called last, once markersAdapter exists, so the saved marker is both drawn and
        // highlighted.
        setMarkersToPreview(selectedMarkers);
    }
    /**
     * Resolves the round (ticks_c) and square (ticks_s) marker drawables for a zero-based
     * position, e.g. position 0 gives ticks_c1 and ticks_s1, then moves the adapter's highlight to
     * that position.
     */
    private void setMarkersToPreview(int position)
    {
        prevCircleMarker.setImageResource(getResources().getIdentifier("ticks_c" + (position + 1), "drawable", getPackageName()));
        prevSquareMarker.setImageResource(getResources().getIdentifier("ticks_s" + (position + 1), "drawable", getPackageName()));
        markersAdapter.setSelection(position);
    }
    @Override
    public void singleImageClickListener(View v, int position) {
        // Only the field changes here; preferences are written when Next is tapped.
        selectedMarkers = position;
        setMarkersToPreview(position);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.next_btn:
            {
                // commit writes synchronously before the next screen starts, so that screen's
                // initialize reads this marker value.
                spfEditor.putInt(getString(R.string.MARKERS_NUMBER), selectedMarkers);
                spfEditor.commit();
                Intent next = new Intent(this, CustomizeWidgetsActivity.class);
                startActivity(next);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
        }
    }

    /**
     * If showInterstitial returns true, the ad is showing and closing is left to
     * onInterstitialClose; otherwise the screen closes at once with a fade.
     */
    @Override
    public void onBackPressed() {
        // WAMS Interstitial
        if(!WAMS.getInstance().showInterstitial(CustomizeMarkersActivity.this, getString(R.string.Back), this)) {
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
        // Any banner already in the holder is removed first, so repeated ready callbacks leave
        // just one; a null banner leaves the holder unchanged.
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
        // Only the close of the interstitial opened from back finishes the screen; other action
        // ids are ignored.
        if (actionID.equalsIgnoreCase(getString(R.string.Back)))
        {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

}
