/*
 * Lets the user pick the watch background from a grid, sharing all choices with the other
 * customise screens through a preferences file named after the package. initialize decodes six
 * background bitmaps and a round mask, reads the saved indices, and draws the hands, markers,
 * widgets and background into a round and a square preview. A tap reported by BackgroundAdapter
 * updates selectedBackground, redraws the background preview and moves the adapter's highlight.
 * Only Next writes that pick and opens the hands screen. onResume reloads the native ad and
 * redraws the other parts' previews from storage, and Back may show an interstitial before the
 * screen finishes.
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

import com.tordania.watch.face.template2.adapters.BackgroundAdapter;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

public class CustomizeBgActivity extends WAMSActivity implements View.OnClickListener, BackgroundAdapter.SingleImageClickListener {

    /**
     * Container that receives the banner ad view once the ad library reports it ready.
     */
    RelativeLayout BannerHolder;

    ImageView backBtn, nextBtn;
    TextView title;
    ImageView prevCircleHands, prevSquareHands, prevCircleMarker, prevSquareMarker, prevCircleWidget, prevSquareWidget, prevCircleBg, prevSquareBg;
    
    /**
     * Zero-based indices of the saved choices; drawable names use index + 1, so index 0 maps to
     * names ending in 1.
     */
    int selectedWidgets, selectedBackground, selectedHands, selectedMarkers;

    Typeface typeface;

    /**
     * Preferences file named after the package, read and written by every customise screen.
     */
    SharedPreferences spf;
    /**
     * Editor made once in initialize and reused each time Next stores a choice.
     */
    SharedPreferences.Editor spfEditor;

    RecyclerView backgroundsRecycler;
    GridLayoutManager gridLayoutManager;
    BackgroundAdapter mBackgroundAdapter;

    /**
     * Its size sets the size of the round preview, and its alpha decides which background pixels
     * stay visible.
     */
    Bitmap roundMask;
    /**
     * Decoded once in initialize and indexed by background position, so valid positions run from 0
     * to 5.
     */
    Bitmap[] backgrounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_bg);

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks the adapter to load its native ad each time the screen comes back to the front.
        if(mBackgroundAdapter != null) {
            mBackgroundAdapter.loadNativeAd();
        }

        // Reread on every resume because later screens may have saved new choices before the user
        // comes back here; this screen's own pick stays as tapped until Next stores it.
        selectedWidgets = spf.getInt(getString(R.string.WIDGETS_NUMBER), 0);
        selectedHands = spf.getInt(getString(R.string.HANDS_NUMBER), 0);
        selectedMarkers = spf.getInt(getString(R.string.MARKERS_NUMBER), 0);

        // For example, selectedHands 2 gives "hands_3_custom". getIdentifier returns 0 when no
        // drawable has that name.
        prevCircleHands.setImageResource(getResources().getIdentifier("hands_" + (selectedHands + 1) + "_custom", "drawable", getPackageName()));
        prevSquareHands.setImageResource(getResources().getIdentifier("hands_"	+(selectedHands+1)+"_custom","drawable", getPackageName()));

        // The round and square previews use separate tick drawables, ticks_c and ticks_s, for the
        // same index.
        prevCircleMarker.setImageResource(getResources().getIdentifier("ticks_c" + (selectedMarkers+1), "drawable", getPackageName()));
        prevSquareMarker.setImageResource(getResources().getIdentifier("ticks_s" + (selectedMarkers+1), "drawable", getPackageName()));

        // Both previews use the same date drawable.
        prevCircleWidget.setImageResource(getResources().getIdentifier("date_interface_" + (selectedWidgets + 1), "drawable", getPackageName()));
        prevSquareWidget.setImageResource(getResources().getIdentifier("date_interface_" + (selectedWidgets + 1), "drawable", getPackageName()));
    }

    private void initialize() {
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        nextBtn = (ImageView) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
        title = (TextView) findViewById(R.id.header_bg_text);
        title.setTypeface(typeface);

        prevCircleBg = (ImageView) findViewById(R.id.preview_circle_bg);
        prevSquareBg = (ImageView) findViewById(R.id.preview_square_bg);

        backgroundsRecycler = (RecyclerView) findViewById(R.id.backgrounds_recycler);
        // The activity is passed twice: once as the context and once as the listener that receives
        // singleImageClickListener on a tap.
        mBackgroundAdapter = new BackgroundAdapter(this, this);
        backgroundsRecycler.setAdapter(mBackgroundAdapter);
        // Two columns, scrolling vertically.
        gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                // View type 0 takes the whole row, every other item one column
                switch(mBackgroundAdapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    default: return 1;
                }

            }
        });
        backgroundsRecycler.setLayoutManager(gridLayoutManager);
        // Tells RecyclerView that adapter changes don't change its own size, so it can skip some
        // layout passes.
        backgroundsRecycler.setHasFixedSize(true);
        backgroundsRecycler.setItemAnimator(new DefaultItemAnimator());

        // All six are decoded up front, so switching the preview on a tap needs no decoding, and
        // all six stay in memory while the screen lives.
        backgrounds = new Bitmap[6];
        backgrounds[0] = BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_1_0);
        backgrounds[1] = BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_2_0);
        backgrounds[2] = BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_3_0);
        backgrounds[3] = BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_4_0);
        backgrounds[4] = BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_5_0);
        backgrounds[5] = BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_6_0);

        roundMask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_round);

        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEditor = spf.edit();

        // Each read defaults to 0, so the first option shows until a choice has been stored.
        selectedWidgets = spf.getInt(getString(R.string.WIDGETS_NUMBER), 0);
        selectedBackground = spf.getInt(getString(R.string.BACKGROUND_NUMBER), 0);
        selectedHands = spf.getInt(getString(R.string.HANDS_NUMBER), 0);
        selectedMarkers = spf.getInt(getString(R.string.MARKERS_NUMBER), 0);

        // These lookups must happen in onCreate because onResume writes to these views right
        // afterwards.
        prevCircleHands = (ImageView) findViewById(R.id.preview_circle_hands);
        prevSquareHands = (ImageView) findViewById(R.id.preview_square_hands);

        prevCircleMarker = (ImageView) findViewById(R.id.preview_circle_markers);
        prevSquareMarker = (ImageView) findViewById(R.id.preview_square_markers);

        prevCircleWidget = (ImageView) findViewById(R.id.preview_circle_widgets);
        prevSquareWidget = (ImageView) findViewById(R.id.preview_square_widgets);

        prevCircleHands.setImageResource(getResources().getIdentifier("hands_" + (selectedHands + 1) + "_custom", "drawable", getPackageName()));
        prevSquareHands.setImageResource(getResources().getIdentifier("hands_"	+(selectedHands+1)+"_custom","drawable", getPackageName()));

        prevCircleMarker.setImageResource(getResources().getIdentifier("ticks_c" + (selectedMarkers+1), "drawable", getPackageName()));
        prevSquareMarker.setImageResource(getResources().getIdentifier("ticks_s" + (selectedMarkers+1), "drawable", getPackageName()));

        prevCircleWidget.setImageResource(getResources().getIdentifier("date_interface_" + (selectedWidgets + 1), "drawable", getPackageName()));
        prevSquareWidget.setImageResource(getResources().getIdentifier("date_interface_" + (selectedWidgets + 1), "drawable", getPackageName()));

        // Must come last because it uses backgrounds, roundMask and mBackgroundAdapter, all set
        // above.
        setBackgroundToPreview(selectedBackground);
    }

    /**
     * Makes a new masked bitmap on every call; position must be between 0 and 5 to index
     * backgrounds.
     */
    private void setBackgroundToPreview(int position) {
        // Clip the background to the round mask for the circular preview
        Bitmap result = Bitmap.createBitmap(roundMask.getWidth(), roundMask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mMaskingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The background is drawn unscaled from the top-left corner, so any part beyond the mask's
        // width or height is cut off.
        mCanvas.drawBitmap(backgrounds[position], 0, 0, null);
        // DST_IN keeps the background only where the mask is opaque, scaled by the mask's alpha,
        // so transparent mask corners come out transparent.
        mCanvas
            .drawBitmap(roundMask, 0, 0, mMaskingPaint);
        mMaskingPaint.setXfermode(null);

        prevCircleBg.setImageBitmap(result);
        // The square preview shows the unmasked bitmap.
        prevSquareBg.setImageBitmap(backgrounds[position]);

        // Keeps the adapter's highlighted item in step with the preview, both at start and after a
        // tap.
        mBackgroundAdapter.setSelection(position);
    }

    @Override
    public void singleImageClickListener(View v, int position) {
        // Held only in memory until Next stores it.
        selectedBackground = position;
        setBackgroundToPreview(position);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.next_btn:
                // Stored before the next screen starts so that its initialize reads the new
                // background. commit writes synchronously.
                spfEditor.putInt(getString(R.string.BACKGROUND_NUMBER), selectedBackground);
                spfEditor.commit();
                intent = new Intent(this, CustomizeHandsActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If no interstitial is shown, the screen closes at once. Otherwise closing waits for
        // onInterstitialClose with the Back action.
        if(!WAMS.getInstance(). showInterstitial(this, getString(R.string.Back), this)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onWAMSBannerReady(String actionID) {

        // A null view leaves the current banner in place. Otherwise removeAllViews makes a
        // repeated ready callback replace the banner instead of stacking a second one.
        View bannerADView = WAMS.getInstance().addBanner(this, getString(R.string.Banner));

        if(bannerADView != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(bannerADView);
        }
    }

    @Override
    public void onInterstitialClose(String actionID) {

        // Only the close of the interstitial started by Back finishes the screen. The comparison
        // ignores case.
        if (actionID.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Left empty: this screen does nothing on the ad library's app-start events.
     */
    @Override
    public void onAppStartLoaded(int flag, ProviderManager providerManager) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onAppStartReady(boolean isReady) {

    }
}
