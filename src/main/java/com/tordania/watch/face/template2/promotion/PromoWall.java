/*
 * Shows a screen of other apps to promote, filled from XML that PromoWallParser fetches on an
 * AsyncTask. onCreate hides the list, the empty text and the single-app panel, then starts the
 * task. onPreExecute shows the list and a blocking progress dialog, doInBackground creates and
 * runs the parser, and onPostExecute either fills the single-app panel and the list or shows the
 * empty text. The parser is shared state: it is assigned on the background thread and read on the
 * UI thread afterwards, and list clicks index into its market link list by row position.
 */
package com.tordania.watch.face.template2.promotion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tordania.watch.face.template2.R;

import java.io.IOException;
import java.net.MalformedURLException;

public class PromoWall extends Activity implements View.OnClickListener, PromoWallRecyclerAdapter.ListViewClickListener {

    /**
     * Assigned in doInBackground, so it stays null until the task runs; rows that can be clicked
     * exist only after the adapter built from its lists is set.
     */
    PromoWallParser promoParser;
    ImageView backButton;

    TextView emptyListTextView;
    RecyclerView promoRecycler;
    PromoWallRecyclerAdapter promoRecyclerAdapter;

    RelativeLayout oneAppLayout;
    View oneAppView;
    TextView oneAppTitle;
    ImageView onePromoGraphicImage;
    LinearLayout oneButton;

    DisplayImageOptions options;

    RelativeLayout BannerHolder;

    /**
     * Kept so onDestroy can cancel the task and close its progress dialog.
     */
    DownloadCrossPromotionApps downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_wall);
        // Views must be bound before the task starts, because execute runs onPreExecute on this
        // thread straight away and that method changes their visibility.
        initialize();
        downloadTask = new DownloadCrossPromotionApps();
        downloadTask.execute();
    }

    @Override
    protected void onDestroy() {
        // A cancelled task skips onPostExecute, so its dialog is dismissed here.
        downloadTask.cancel(true);
        // dialog is set to null once onPostExecute finishes, so the null check covers a task that
        // has already completed.
        if (downloadTask.dialog != null && downloadTask.dialog.isShowing())
            downloadTask.dialog.dismiss();
        super.onDestroy();
    }

    void initialize(){
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        backButton = (ImageView) findViewById(R.id.promo_back_button);
        backButton.setOnClickListener(this);

        emptyListTextView = (TextView) findViewById(R.id.emptyListText);

        promoRecycler = (RecyclerView) findViewById(R.id.promo_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        promoRecycler.setHasFixedSize(true);
        promoRecycler.setLayoutManager(llm);
        promoRecycler.setItemAnimator(new DefaultItemAnimator());
        // Everything starts hidden, and the task decides which of the list, the empty text and the
        // single-app panel to show.
        promoRecycler.setVisibility(View.GONE);
        emptyListTextView.setVisibility(View.GONE);

        oneAppLayout = (RelativeLayout) findViewById(R.id.promo_app);
        oneAppLayout.setVisibility(View.GONE);
        oneAppView = findViewById(R.id.one_app_promo_layer);
        onePromoGraphicImage = (ImageView) oneAppView.findViewById(R.id.one_app_promo_feature);
        oneAppTitle = (TextView) oneAppView.findViewById(R.id.one_app_title);
        oneButton = (LinearLayout) oneAppView.findViewById(R.id.one_app_button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.promo_back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * The adapter is built from the same parser lists, so row position n maps to market link n. If
     * no app can open the URI, startActivity throws and a toast is shown instead.
     */
    @Override
    public void listViewClickListener(View v, int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(promoParser.appMarketLinks.get(position)));
        Log.v("LINK_TEST", promoParser.appMarketLinks.get(position));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
        }
    }

    int getNubmerOfElements(String cat) {
        return promoParser.appMarketLinks.size();
    }

    /**
     * Returns 1 when parsing kept at least one app entry and -1 otherwise; onPostExecute branches
     * on that value.
     */
    class DownloadCrossPromotionApps extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog dialog = null;
        /**
         * Holds the exception message from the last failure on either thread, or the exception's
         * type name when the message is null.
         */
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyListTextView.setVisibility(View.GONE);
            promoRecycler.setVisibility(View.VISIBLE);
            dialog = new ProgressDialog(PromoWall.this, 0);
            dialog.setMessage("Loading application list...");
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it, or onDestroy when the user leaves first.
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // result is 1 only when parseXML returned without throwing, which means at least one
            // app entry survived the package-name filter.
            if (result == 1) {
                // listas nisu prazne, prikazi sadrzaj
/* # One app promo layer #############################################################################*/

                if (promoParser != null && promoParser.oneAppExists == 1) {
                    // Reached only when the single-app XML ended with an oneApp element whose link
                    // does not name this app; any exception while setting up the image or the
                    // button leaves the panel hidden.
                    try {
                        // Create global configuration and initialize ImageLoader with this configuration
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PromoWall.this)
                                .memoryCache(new LruMemoryCache(1 * 1024 * 1024))
                                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                                .build();
                        // ImageLoader is a singleton that must be initialised before displayImage;
                        // the adapter constructor performs the same initialisation again.
                        ImageLoader.getInstance().init(config);
                        options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.loading)
                                .showImageForEmptyUri(R.drawable.loading)
                                .showImageOnFail(R.drawable.loading)
                                .cacheInMemory(true)
                                .build();
                        ImageLoader.getInstance().displayImage(promoParser.onePromoGraphic, onePromoGraphicImage, options);
                        oneAppTitle.setText(promoParser.oneTitle);
                        oneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(promoParser.oneMarketLink));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        oneAppLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        oneAppLayout.setVisibility(View.GONE);
                    }
                } else {
                    oneAppLayout.setVisibility(View.GONE);
                }

/* # Category list ###################################################################################*/
                if (promoParser != null && promoParser.appCategories != null && promoParser.appTitles != null) {
                    // The adapter receives the parser's own lists, so row order and filtering come
                    // from the parser. On failure the list stays visible with no adapter, and only
                    // errorMessage records why.
                    try {
                        // specify an adapter
                        promoRecyclerAdapter = new PromoWallRecyclerAdapter(getApplicationContext(), PromoWall.this, promoParser.appTitles, promoParser.appIconLinks, promoParser.appMarketLinks, promoParser.appCategories);
                        promoRecycler.setAdapter(promoRecyclerAdapter);
                        emptyListTextView.setVisibility(View.GONE);
                        promoRecycler.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // When the exception carries no message, the first matching type name is
                        // stored instead.
                        if (e.getMessage() != null)
                            errorMessage = e.getMessage();
                        else if (e instanceof NullPointerException)
                            errorMessage = "NullPointerException";
                        else if (e instanceof IOException)
                            errorMessage = "IOException";
                        else if (e instanceof MalformedURLException)
                            errorMessage = "MalformedURLException";
                        else
                            errorMessage = "Exception";
                    }
                }

            } else {
                // Reached when parseXML threw, which includes the case where every app was
                // filtered out and the case where the list could not be fetched.
                Log.v("VISIBILITY_TEST", "don't show!");
                emptyListTextView.setVisibility(View.VISIBLE);
                promoRecycler.setVisibility(View.GONE);
            }
            // Runs on both branches, so the progress dialog is closed whatever the result.
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog = null;
            }

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Created here, off the UI thread, because parseXML opens network streams; the
            // constructor only builds the two URLs.
            promoParser = new PromoWallParser(PromoWall.this);
            try {

                promoParser.parseXML();
            } catch (Exception e) {
                if (e.getMessage() != null)
                    errorMessage = e.getMessage();
                else if (e instanceof NullPointerException)
                    errorMessage = "NullPointerException";
                else if (e instanceof IOException)
                    errorMessage = "IOException";
                else if (e instanceof MalformedURLException)
                    errorMessage = "MalformedURLException";
                else
                    errorMessage = "Exception";

                // Sends onPostExecute to the empty-list branch.
                return -1;
            }
            return 1;
        }
    }
}
