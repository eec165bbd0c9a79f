/*
 * Lists the predefined face styles, each with a circular and a square preview. A native ad row
 * goes at the very top once the ad library reports one. The constructor prepares the shared image
 * loader and registers with WAMS for a native ad. When onWAMSNativeReady arrives, it stores the ad
 * and refreshes everything, and from then on each style appears one adapter position lower.
 * selectedStyle and the indexes passed to the click listener are style indexes, so binding,
 * selection changes and clicks each subtract or add one while an ad is held.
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

public class PredefinedFacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WAMSNativeListener{

    /**
     * Called with the tapped style index, never with the raw adapter position while an ad is
     * shown.
     */
    private PredefinedFaceClickListener predefinedFaceClickListener;
    /**
     * Style index of the current choice, not counting the ad row; starts at 0.
     */
    private int selectedStyle;
    ImageLoaderConfiguration loaderConfiguration;
    /**
     * Uses ARGB_8888 and no memory or disk caching, so each preview is decoded again whenever its
     * row is bound.
     */
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;
    Context context;
    NativeAd nativeAd;

    /**
     * The ad takes the first row, so with an ad present every style index n sits at adapter
     * position n+1.
     */
    private static final int NATIVE_POSITION=0;

    public static final int VIEW_TYPE_AD = 0;
    public static final int VIEW_TYPE_WATCH_ITEM = 1;

    public interface PredefinedFaceClickListener{
        void predefinedFaceClickListener(View v, int position);
    }

    public PredefinedFacesAdapter(Context cntxt, PredefinedFaceClickListener pFCL){
        context = cntxt;
        predefinedFaceClickListener = pFCL;
        selectedStyle = 0;

        loaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // Sets up the shared ImageLoader singleton before it is used for display.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        // Registers this adapter for the ad callback; until it fires, the list holds style rows
        // only.
        WAMS.getInstance().loadNative(this);

    }

    /**
     * Notifies the previously selected row and the newly selected row so their selector visibility
     * is rebound. Because the ad is at position 0, any non-negative style takes the +1 branch:
     * switching from style 0 to style 2 with an ad notifies positions 1 and 3.
     */
    public void setSelectedStyle(int selectedStyle){
        if (nativeAd!=null){
            if (this.selectedStyle<NATIVE_POSITION)notifyItemChanged(this.selectedStyle);
            else notifyItemChanged(this.selectedStyle+1);
            this.selectedStyle = selectedStyle;
            if (this.selectedStyle<NATIVE_POSITION)notifyItemChanged(this.selectedStyle);
            else notifyItemChanged(this.selectedStyle+1);
        }else {
            // With no ad, style indexes are used directly as positions.
            notifyItemChanged(this.selectedStyle);
            this.selectedStyle = selectedStyle;
            notifyItemChanged(this.selectedStyle);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only once an ad has been received, is an ad row.
        if (nativeAd!=null && position==NATIVE_POSITION) return VIEW_TYPE_AD;
        return VIEW_TYPE_WATCH_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View sView;
        // Unrecognised view types get the style preview layout.
        switch (viewType){
            case VIEW_TYPE_AD:
                sView = mInflater.inflate(R.layout.list_native_ad,parent,false);
                vh = new ViewHolderAd(sView);
                break;
            case VIEW_TYPE_WATCH_ITEM:
                sView = mInflater.inflate(R.layout.predefined_face_layout, parent, false);
                vh = new ViewHolderWatch(sView);
                break;
            default:
                sView = mInflater.inflate(R.layout.predefined_face_layout, parent, false);
                vh = new ViewHolderWatch(sView);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case VIEW_TYPE_AD:
                ViewHolderAd vhNative = (ViewHolderAd) holder;
                // Titles over 35 characters are shortened to 32 characters plus "...", which
                // totals 35.
                String aTitle = nativeAd.getAdTitle();
                if (aTitle.length()>35){
                    aTitle = aTitle.substring(0, 32)+"...";
                }
                vhNative.adTitle.setText(aTitle);
                // Errors from attaching the ad to the media view are logged and do not stop the
                // rest of the bind.
                try {
                    vhNative.adImage.setNativeAd(nativeAd);
                }catch (Exception e){
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: "+ e.toString());
                }
                vhNative.adButton.setText(nativeAd.getAdCallToAction());
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(vhNative.adImage);
                clickableViews.add(vhNative.adButton);
                // Links the ad's click tracking to the row, with the media and button views as the
                // clickable targets.
                nativeAd.registerViewForInteraction(vhNative.adClick, clickableViews);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                if (adChoicesView != null){
                    // Emptying the container first stops a recycled ad row from collecting more
                    // than one ad choice view.
                    vhNative.adChoise.removeAllViews();
                    vhNative.adChoise.addView(adChoicesView);
                }
                break;

            case VIEW_TYPE_WATCH_ITEM:
                ViewHolderWatch vhWatch = (ViewHolderWatch)holder;
                // Shifts every row after the ad back to its style index: with an ad, position 1 is
                // style 0.
                if (nativeAd!=null && position>NATIVE_POSITION) position--;
                // Each style has two drawables, clock_N_circle and clock_N_square, with N 1-based;
                // style 0 uses clock_1_circle and clock_1_square.
                imageLoader.displayImage("drawable://"+context.getResources().getIdentifier("clock_"+(position+1)+"_circle", "drawable", context.getPackageName()), vhWatch.circlePreview,loaderDisplayOptions);
                imageLoader.displayImage("drawable://"+context.getResources().getIdentifier("clock_"+(position+1)+"_square", "drawable", context.getPackageName()), vhWatch.squarePreview,loaderDisplayOptions);
                // The selector overlay is shown only on the row whose style index equals
                // selectedStyle.
                if (position == selectedStyle) {
                    vhWatch.selectorImage.setVisibility(View.VISIBLE);
                } else {
                    vhWatch.selectorImage.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (nativeAd!=null){
            // The number_of_face_styles string resource is parsed for the count, and one row is
            // added for the ad.
            return Integer.parseInt(context.getString(R.string.number_of_face_styles)) + 1;
        }else {
            return Integer.parseInt(context.getString(R.string.number_of_face_styles));
        }
    }

    @Override
    public void onWAMSNativeReady(String s) {
        // Detaches the old ad from its views before a new ad replaces it.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        nativeAd = WAMS.getInstance().getNativeAd(context, context.getString(R.string.Native));
        // Refreshes the whole list because adding the ad shifts every style row by one.
        notifyDataSetChanged();
    }

    /**
     * Rebinds position 0, which is the ad row only while an ad is held.
     */
    public void loadNativeAd(){
        notifyItemChanged(NATIVE_POSITION);
    }

    public class ViewHolderWatch extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView circlePreview;
        ImageView squarePreview;
        ImageView selectorImage;

        public ViewHolderWatch(View itemView) {
            super(itemView);
            circlePreview = (ImageView) itemView.findViewById(R.id.predefined_circle_image);
            squarePreview = (ImageView) itemView.findViewById(R.id.predefined_square_image);
            selectorImage = (ImageView) itemView.findViewById(R.id.predefined_selector);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Style rows never occupy position 0 while an ad is present, so one is always
            // subtracted: a tap at position 2 reports style 1.
            if (nativeAd!=null) {
                predefinedFaceClickListener.predefinedFaceClickListener(v, getAdapterPosition() - 1);
            }else predefinedFaceClickListener.predefinedFaceClickListener(v,getAdapterPosition());
        }
    }

    /**
     * Holds the views of one ad row, found by id in the list_native_ad layout.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder{
        RelativeLayout adClick;
        TextView adTitle;
        MediaView adImage;
        TextView adButton;
        RelativeLayout adChoise;

        public ViewHolderAd(View itemView) {
            super(itemView);
            adClick = (RelativeLayout) itemView.findViewById(R.id.list_native_click);
            adTitle = (TextView) itemView.findViewById(R.id.list_native_title);
            adImage = (MediaView) itemView.findViewById(R.id.list_native_media);
            adButton = (TextView) itemView.findViewById(R.id.list_native_cta);
            adChoise = (RelativeLayout) itemView.findViewById(R.id.list_native_choise);
        }
    }
}
