/*
 * Lets the user pick the watch hands, using the same package-named preferences file as the
 * background screen. initialize decodes the saved background once, clips it to the round mask,
 * sets the marker and widget previews, builds the two-column grid and shows the saved hands. A tap
 * reported by HandsAdapter updates selectedHands and the hands preview. Only Next stores the pick
 * and opens the markers screen. onResume reloads the native ad and rereads the other choices, and
 * Back may show an interstitial before the screen finishes.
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

import com.tordania.watch.face.template2.adapters.HandsAdapter;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

public class CustomizeHandsActivity extends WAMSActivity implements View.OnClickListener, HandsAdapter.SingleImageClickListener {

    /**
     * Container that receives the banner ad view when the ad library reports it ready.
     */
    RelativeLayout BannerHolder;

    ImageView backBtn, nextBtn;
    TextView title;
    ImageView prevCircleHands, prevSquareHands, prevCircleMarker, prevSquareMarker, prevCircleWidget, prevSquareWidget, prevCircleBg, prevSquareBg;

    /**
     * Zero-based indices of the saved choices; drawable names use index + 1.
     */
    int selectedWidgets, selectedBackground, selectedHands, selectedMarkers;
    Typeface typeface;

    SharedPreferences spf;
    /**
     * Editor made once in initialize and reused by Next.
     */
    SharedPreferences.Editor spfEditor;

    /**
     * Created in initialize; onResume checks it for null before loading the native ad.
     */
    HandsAdapter handsAdapter;
    RecyclerView handsRecycler;
    GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_hands);

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(handsAdapter != null) {
            // Asks the adapter to load its native ad on every return to the front.
            handsAdapter.loadNativeAd();
        }

        // Reread because other screens may have changed the saved choices; this screen's own hands
        // pick stays as tapped until Next stores it. The background and hands previews are not
        // redrawn here, only markers and widgets.
        selectedWidgets = spf.getInt(getString(R.string.WIDGETS_NUMBER), 0);
        selectedBackground = spf.getInt(getString(R.string.BACKGROUND_NUMBER), 0);
        selectedMarkers = spf.getInt(getString(R.string.MARKERS_NUMBER), 0);

        // For example, selectedMarkers 0 gives "ticks_c1" for the round preview and "ticks_s1" for
        // the square one.
        prevCircleMarker.setImageResource(getResources().getIdentifier("ticks_c" + (selectedMarkers+1), "drawable", getPackageName()));
        prevSquareMarker.setImageResource(getResources().getIdentifier("ticks_s" + (selectedMarkers+1), "drawable", getPackageName()));

        prevCircleWidget.setImageResource(getResources().getIdentifier("date_interface_" + (selectedWidgets + 1), "drawable", getPackageName()));
        prevSquareWidget.setImageResource(getResources().getIdentifier("date_interface_" + (selectedWidgets + 1), "drawable", getPackageName()));
    }

    private void initialize() {
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        nextBtn = (ImageView) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

        // Views are found before the preferences are read because the preview code below writes to
        // them straight away.
        prevCircleHands = (ImageView) findViewById(R.id.preview_circle_hands);
        prevSquareHands = (ImageView) findViewById(R.id.preview_square_hands);
        prevCircleBg = (ImageView) findViewById(R.id.preview_circle_bg);
        prevSquareBg = (ImageView) findViewById(R.id.preview_square_bg);

        prevCircleMarker = (ImageView) findViewById(R.id.preview_circle_markers);
        prevSquareMarker = (ImageView) findViewById(R.id.preview_square_markers);

        prevCircleWidget = (ImageView) findViewById(R.id.preview_circle_widgets);
        prevSquareWidget = (ImageView) findViewById(R.id.preview_square_widgets);

        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
        title = (TextView) findViewById(R.id.header_hands_text);
        title.setTypeface(typeface);

        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEditor = spf.edit();

        // Each read defaults to 0, so the first option shows until a choice has been stored.
        selectedWidgets = spf.getInt(getString(R.string.WIDGETS_NUMBER), 0);
        selectedBackground = spf.getInt(getString(R.string.BACKGROUND_NUMBER), 0);
        selectedHands = spf.getInt(getString(R.string.HANDS_NUMBER), 0);
        selectedMarkers = spf.getInt(getString(R.string.MARKERS_NUMBER), 0);

        // Kept local: the mask is needed only for this one preview built during onCreate.
        Bitmap roundMask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_round);

        // Clip the selected background to the round mask for the circular preview
        Bitmap bg = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("watch_bg_" + (selectedBackground + 1) + "_0", "drawable", getPackageName()));
        // The result takes the mask's size, so background pixels beyond it are cut off.
        Bitmap result = Bitmap.createBitmap(roundMask.getWidth(), roundMask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mMaskingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mCanvas.drawBitmap(bg, 0, 0, null);
        // DST_IN keeps the background only where the mask is opaque, scaled by its alpha, which
        // makes the round preview.
        mCanvas.drawBitmap(roundMask, 0, 0, mMaskingPaint);
        mMaskingPaint.setXfermode(null);

        prevCircleBg.setImageBitmap(result);
        // The square preview shows the unmasked background.
        prevSquareBg.setImageBitmap(bg);

        prevCircleMarker.setImageResource(getResources().getIdentifier("ticks_c" + (selectedMarkers+1), "drawable", getPackageName()));
        prevSquareMarker.setImageResource(getResources().getIdentifier("ticks_s" + (selectedMarkers+1), "drawable", getPackageName()));

        // For example, selectedWidgets 1 gives "widgets_2_custom" for both previews.
        prevCircleWidget.setImageResource(getResources().getIdentifier("widgets_" + (selectedWidgets + 1) + "_custom", "drawable", getPackageName()));
        prevSquareWidget.setImageResource(getResources().getIdentifier("widgets_" + (selectedWidgets + 1) + "_custom", "drawable", getPackageName()));

        handsRecycler = (RecyclerView) findViewById(R.id.hands_recycler);
        // The activity is both the context and the listener that receives taps through
        // singleImageClickListener.
        handsAdapter = new HandsAdapter(this, this);
        handsRecycler.setAdapter(handsAdapter);
        gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                // View type 0 takes the whole row, every other item one column
                switch(handsAdapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    default: return 1;
                }

            }
        });
        handsRecycler.setLayoutManager(gridLayoutManager);
        handsRecycler.setHasFixedSize(true);
        handsRecycler.setItemAnimator(new DefaultItemAnimator());

        // Must follow the adapter's creation because setHandsToPreview calls
        // handsAdapter.setSelection.
        setHandsToPreview(selectedHands);
    }

    /**
     * Both previews use the same drawable. For example, position 4 gives "hands_5_custom". It also
     * moves the adapter's highlight to match.
     */
    private void setHandsToPreview(int position) {
        prevCircleHands.setImageResource(getResources().getIdentifier("hands_"+(position+1)+"_custom", "drawable", getPackageName()));
        prevSquareHands.setImageResource(getResources().getIdentifier("hands_"+(position+1)+"_custom", "drawable", getPackageName()));
        handsAdapter.setSelection(position);
    }

    @Override
    public void singleImageClickListener(View v, int position) {
        // Held only in memory until Next stores it.
        selectedHands = position;
        setHandsToPreview(position);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.next_btn:
                // Stored before the markers screen starts so that it reads the new hands. commit
                // writes synchronously.
                spfEditor.putInt(getString(R.string.HANDS_NUMBER), selectedHands);
                spfEditor.commit();
                intent = new Intent(this, CustomizeMarkersActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If no interstitial is shown, the screen closes at once. Otherwise onInterstitialClose
        // closes it for the Back action.
        if(!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onWAMSBannerReady(String actionID) {

        // A null view leaves the old banner in place. Otherwise the old views are removed first,
        // so repeated callbacks replace the banner.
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
