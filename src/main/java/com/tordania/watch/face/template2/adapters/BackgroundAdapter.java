/*
 * Adapter for a list of face backgrounds, one row per style, with the style count read from the
 * number_of_face_styles string resource. Once WAMS delivers a native ad, an extra ad row is
 * inserted at adapter position NATIVE_POSITION, and every later style row moves down by one.
 * setSelection, onBindViewHolder and the click handler each convert between adapter position and
 * zero-based style index with that offset. Each style row loads a drawable by resource name
 * through the shared ImageLoader singleton and shows the selector overlay only for the selected
 * index.
 */
package com.tordania.watch.face.template2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tordania.watch.face.template2.R;
import com.wamslib.WAMS;
import com.wamslib.interfaces.WAMSNativeListener;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WAMSNativeListener {

    Context context;
    public static final int VIEW_TYPE_AD = 0x00;
    public static final int VIEW_TYPE_WATCH_ITEM = 0x01;
    /**
     * Adapter index of the ad row when an ad exists. For example, with 5 styles there are 6 rows:
     * rows 0 and 1 show styles 0 and 1, row 2 is the ad, and rows 3 to 5 show styles 2 to 4.
     */
    private static final int NATIVE_POSITION = 2; //Position of the native ad
    private SingleImageClickListener singleImageClickListener;
    /**
     * Holds a style index, not an adapter position, so it needs the ad offset before any notify
     * call.
     */
    int selection;

    /**
     * Stays null until onWAMSNativeReady. Whether it is set decides the item count, the view types
     * and every position offset.
     */
    NativeAd nativeAd; //Native ad object

    //ImageLoader holder
    ImageLoader imageLoader;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;

    public BackgroundAdapter(Context context, SingleImageClickListener singleImageClickListener) {
        this.context = context;
        this.singleImageClickListener = singleImageClickListener;
        selection = 0;

        //ImageLoader Setup
        loaderConfiguration = new ImageLoaderConfiguration.Builder(this.context).build();
        // Memory and disk caching are both off, so each bind decodes the drawable again at full
        // ARGB_8888 color.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        // Registers this adapter for the ad callback, and onWAMSNativeReady later inserts the ad
        // row.
        WAMS.getInstance().loadNative(BackgroundAdapter.this); //Load native ad for the list
    }

    /**
     * Redraws the old and the new selected rows. The style index is mapped to its adapter row
     * first: with an ad, style 2 sits at row 3 and style 1 stays at row 1.
     */
    public void setSelection(int bg) {
        if(nativeAd != null){
            if(selection < NATIVE_POSITION) {
                notifyItemChanged(selection);
            } else {
                notifyItemChanged(selection+1);
            }
            selection = bg;
            if(selection < NATIVE_POSITION) {
                notifyItemChanged(selection);
            } else {
                notifyItemChanged(selection+1);
            }
        } else {
            // Without an ad, the style index and the adapter position are the same.
            notifyItemChanged(selection);
            selection = bg;
            notifyItemChanged(selection);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row 2 is an ad only after an ad has loaded. Until then it is an ordinary style row.
        if(nativeAd != null && position == NATIVE_POSITION) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_WATCH_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case VIEW_TYPE_AD:
            {
                View sView;
                sView = mInflater.inflate(R.layout.list_native_ad, viewGroup, false);
                viewHolder = new ViewHolderAd(sView);
                break;
            }
            case VIEW_TYPE_WATCH_ITEM:
            {
                View sView;
                sView = mInflater.inflate(R.layout.selector_layout, viewGroup, false);
                viewHolder = new ViewHolderWatch(sView);
                break;
            }
            // getItemViewType only returns the two types above, so this branch is a fallback that
            // builds a style row.
            default:
            {
                View sView;
                sView = mInflater.inflate(R.layout.selector_layout, viewGroup, false);
                viewHolder = new ViewHolderWatch(sView);
                break;
            }
        }
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (getItemViewType(i)) {
            case VIEW_TYPE_AD:
            {
                ViewHolderAd holderAd = (ViewHolderAd) viewHolder;

                //Ad title
                String title = nativeAd.getAdTitle();
                // Longer titles are cut to 32 characters plus three dots, so a 40-character title
                // is shown as 35 characters.
                if(title.length() > 35) {
                    title = title.substring(0,32) + "...";
                }
                holderAd.adTitle.setText(title);

                //Ad image
                try {
                    // A failed media binding is logged, and the title, button and click
                    // registration still go ahead.
                    holderAd.adImage.setNativeAd(nativeAd);
                } catch (java.lang.Exception ex) {
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: " + ex.toString());
                }

                //Call to action
                holderAd.adButton.setText(nativeAd.getAdCallToAction());

                //Bind all views as clickable elements
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(holderAd.adImage);
                clickableViews.add(holderAd.adButton);
                // The whole adClick container is registered, and the image and the button are the
                // views that react to taps.
                nativeAd.registerViewForInteraction(holderAd.adClick, clickableViews);

                //Add optional view
                AdChoicesView nativeChoiseView = new AdChoicesView(context, nativeAd, true);
                if(nativeChoiseView != null) {
                    // Held views are reused, so old content is removed first to avoid a second
                    // AdChoices view on rebind.
                    holderAd.adChoise.removeAllViews();
                    holderAd.adChoise.addView(nativeChoiseView);
                }
                break;
            }
            case VIEW_TYPE_WATCH_ITEM:
            {
                ViewHolderWatch holderWatch = (ViewHolderWatch) viewHolder;

                //Get the correct possition
                if(nativeAd != null && i > NATIVE_POSITION) {
                    i--;
                }
                // Drawable names are one-based, so style index 0 loads watch_bg_1_0, found by name
                // in this package.
                imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("watch_bg_" + (i+1) +"_0", "drawable", context.getPackageName()), holderWatch.bgImage, loaderDisplayOptions);

                // Compares style indexes on both sides, because i has already been adjusted for
                // the ad row.
                if(i == selection) {
                    holderWatch.selectorImage.setVisibility(View.VISIBLE);
                } else {
                    holderWatch.selectorImage.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        //Return +1 styles in case we have ads
        return nativeAd != null ? Integer.parseInt(context.getString(R.string.number_of_face_styles)) + 1 : Integer.parseInt(context.getString(R.string.number_of_face_styles));
    }

    //Native ad events
    @Override
    public void onWAMSNativeReady(String s) {
        //Remove the listeners first
        if(nativeAd != null) {
            // Detaches the previous ad from its views before it is replaced by the new one.
            nativeAd.unregisterView();
        }

        nativeAd = WAMS.getInstance().getNativeAd(context, context.getString(R.string.Native));
        // A full refresh is needed, because the count changes and every row from the ad position
        // on shifts.
        notifyDataSetChanged();
    }

    public void loadNativeAd() {
        // Only rebinds the row at the ad position and does not fetch an ad. With no ad loaded,
        // that row is redrawn as a normal style.
        notifyItemChanged(NATIVE_POSITION);
    }

    // Provide a pointer to the views for each data item
    public class ViewHolderWatch extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView bgImage;
        ImageView selectorImage;

        public ViewHolderWatch(View v) {
            super(v);
            bgImage = (ImageView) v.findViewById(R.id.selector_image);
            selectorImage = (ImageView) v.findViewById(R.id.selector_image_selection);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports a style index, not a row. For example, a tap on row 3 with an ad reports
            // style 2, the same index that setSelection expects.
            if(nativeAd != null && getAdapterPosition() > NATIVE_POSITION) {
                singleImageClickListener.singleImageClickListener(v, getAdapterPosition()-1);
            } else {
                singleImageClickListener.singleImageClickListener(v, getAdapterPosition());
            }
        }
    }

    // Provide a pointer to the views for each data item
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        RelativeLayout adClick;
        TextView adTitle;
        MediaView adImage;
        TextView adButton;
        RelativeLayout adChoise;

        public ViewHolderAd(View v) {
            super(v);
            // These IDs come from list_native_ad, the layout inflated for VIEW_TYPE_AD.
            adClick = (RelativeLayout) v.findViewById(R.id.list_native_click);
            adTitle = (TextView) v.findViewById(R.id.list_native_title);
            adImage = (MediaView) v.findViewById(R.id.list_native_media);
            adButton = (TextView) v.findViewById(R.id.list_native_cta);
            adChoise = (RelativeLayout) v.findViewById(R.id.list_native_choise);
        }
    }

    //Click listener interface
    public interface SingleImageClickListener {
        /**
         * The position is always the ad-adjusted style index, so it can be passed straight back to
         * setSelection.
         */
        public void singleImageClickListener(View v, int position);
    }
}
