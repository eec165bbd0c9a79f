/*
 * Shows a selectable list of marker-style previews, with one native ad row inserted at list
 * position 2 once the ad library delivers an ad. The constructor sets up the shared image loader
 * and asks WAMS for a native ad. When onWAMSNativeReady stores the ad and refreshes the whole
 * list, getItemCount, getItemViewType, onBindViewHolder, setSelection and the click handler all
 * start shifting style indexes past the ad slot by one. The selection field holds a style index,
 * not an adapter position, so every call into RecyclerView converts between the two.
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

public class MarkersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WAMSNativeListener{

    /**
     * Receives taps as a style index that has already been corrected for the ad row.
     */
    private SingleImageClickListener singleImageClickListener;
    Context context;
    /**
     * Selected style index, 0-based, with the ad row not counted; starts at the first style.
     */
    int selection;
    ImageLoaderConfiguration loaderConfiguration;
    /**
     * Previews are decoded as ARGB_8888 and kept in neither the memory nor the disk cache, so each
     * bind decodes the drawable again.
     */
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;
    NativeAd nativeAd;

    /**
     * Adapter position of the ad row; styles at this position or later sit one slot lower in the
     * list.
     */
    private static final int NATIVE_POSITION=2;

    public static final int VIEW_TYPE_AD = 0;
    public static final int VIEW_TYPE_WATCH_ITEM = 1;

    public interface SingleImageClickListener{
        void singleImageClickListener(View v, int position);
    }

    public MarkersAdapter(Context cntxt, SingleImageClickListener sICL){
        context = cntxt;
        singleImageClickListener = sICL;
        selection = 0;
        loaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // Initialises the process-wide ImageLoader singleton before fetching it, because
        // displayImage needs an initialised instance.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        // The adapter is its own listener, so onWAMSNativeReady can run later and add the ad row.
        WAMS.getInstance().loadNative(this);

    }

    /**
     * Refreshes the old and new selected rows so that only the new one shows its selector. With an
     * ad present, a style index at or past NATIVE_POSITION maps to adapter position index+1:
     * moving from style 1 to style 3 notifies positions 1 and 4.
     */
    public void setSelection(int position){
        if (nativeAd!=null){
            if (selection<NATIVE_POSITION)notifyItemChanged(selection);
            else notifyItemChanged(selection+1);
            selection = position;
            if (selection<NATIVE_POSITION)notifyItemChanged(selection);
            else notifyItemChanged(selection+1);
        }else {
            // Without an ad, the style index and the adapter position are the same number.
            notifyItemChanged(selection);
            selection = position;
            notifyItemChanged(selection);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The ad row exists only once an ad is held; before that, position 2 is an ordinary style
        // row.
        if (nativeAd!=null && position==NATIVE_POSITION) return VIEW_TYPE_AD;
        return VIEW_TYPE_WATCH_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View sView;
        // Any unknown view type falls back to the style row layout.
        switch (viewType){
            case VIEW_TYPE_AD:
                sView = mInflater.inflate(R.layout.list_native_ad,parent,false);
                vh = new ViewHolderAd(sView);
                break;
            case VIEW_TYPE_WATCH_ITEM:
                sView = mInflater.inflate(R.layout.selector_layout, parent, false);
                vh = new ViewHolderWatch(sView);
                break;
            default:
                sView = mInflater.inflate(R.layout.selector_layout, parent, false);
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
                // Titles longer than 35 characters are cut to their first 32 plus "...", so the
                // shown title never exceeds 35 characters.
                String aTitle = nativeAd.getAdTitle();
                if (aTitle.length()>35){
                    aTitle = aTitle.substring(0, 32)+"...";
                }
                vhNative.adTitle.setText(aTitle);
                // A failure to load the media is only logged, and the rest of the ad row is still
                // filled.
                try {
                    vhNative.adImage.setNativeAd(nativeAd);
                }catch (Exception e){
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: "+ e.toString());
                }
                vhNative.adButton.setText(nativeAd.getAdCallToAction());
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(vhNative.adImage);
                clickableViews.add(vhNative.adButton);
                // The row container gets the ad's click handling, with the media view and the
                // call-to-action view as its clickable parts.
                nativeAd.registerViewForInteraction(vhNative.adClick, clickableViews);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                if (adChoicesView != null){
                    // Clearing the container first keeps a reused holder from stacking several ad
                    // choice views.
                    vhNative.adChoise.removeAllViews();
                    vhNative.adChoise.addView(adChoicesView);
                }
                break;

            case VIEW_TYPE_WATCH_ITEM:
                ViewHolderWatch vhWatch = (ViewHolderWatch) holder;
                // Converts the adapter position back to a style index: with the ad shown, position
                // 4 becomes style 3.
                if (nativeAd!=null && position>NATIVE_POSITION) position--;
                imageLoader.displayImage("drawable://"+context.getResources().getIdentifier("ticks_c"+(position+1), "drawable", context.getPackageName()), vhWatch.bgImage,loaderDisplayOptions);
                if (position==selection){
                    vhWatch.selectorImage.setVisibility(View.VISIBLE);
                }else vhWatch.selectorImage.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public int getItemCount() {
        if (nativeAd!=null){
            // The style count is a string resource parsed as an integer; one extra row holds the
            // ad.
            return Integer.parseInt(context.getString(R.string.number_of_face_styles)) + 1;
        }else {
            return Integer.parseInt(context.getString(R.string.number_of_face_styles));
        }
    }

    @Override
    public void onWAMSNativeReady(String s) {
        // Releases the previous ad's view registration before replacing that ad.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        nativeAd = WAMS.getInstance().getNativeAd(context, context.getString(R.string.Native));
        // A full refresh is needed because the item count and every position after the ad slot
        // change at once.
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the ad slot; this position is an ad row only while an ad is held, and otherwise
     * it is a style row.
     */
    public void loadNativeAd(){
        notifyItemChanged(NATIVE_POSITION);
    }

    public class ViewHolderWatch extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView bgImage;
        ImageView selectorImage;

        public ViewHolderWatch(View itemView) {
            super(itemView);
            bgImage = (ImageView) itemView.findViewById(R.id.selector_image);
            selectorImage = (ImageView) itemView.findViewById(R.id.selector_image_selection);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports style indexes, not adapter positions: with the ad shown, a tap at position 3
            // reports style 2, while taps at positions 0 and 1 pass through unchanged.
            if (nativeAd!=null && getAdapterPosition()>NATIVE_POSITION) {
                singleImageClickListener.singleImageClickListener(v, getAdapterPosition() - 1);
            }else singleImageClickListener.singleImageClickListener(v,getAdapterPosition());
        }
    }


    /**
     * Holder for the ad row; looks up the container, title, media, call-to-action and ad choice
     * views from list_native_ad.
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
