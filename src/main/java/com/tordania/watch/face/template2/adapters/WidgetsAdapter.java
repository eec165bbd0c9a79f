/*
 * Presents widget-layout previews as a selectable single-image list, with a native ad row placed
 * at position 4 once WAMS supplies an ad. The constructor initialises the image loader and
 * requests the ad. The ad callback stores the ad and refreshes the list, which changes the item
 * count and moves every later style down one slot. selection and the click callback work in style
 * indexes, and the position conversions in setSelection, onBindViewHolder and onClick keep the two
 * numbering schemes in step.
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

public class WidgetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WAMSNativeListener{

    /**
     * Gets the tapped widget style as a style index with the ad row already skipped.
     */
    private SingleImageClickListener singleImageClickListener;
    Context context;
    /**
     * Currently chosen style index, ignoring the ad row; the first style is chosen at the start.
     */
    int selection;
    ImageLoaderConfiguration loaderConfiguration;
    /**
     * Decodes as ARGB_8888 with caching off in memory and on disk, so previews are loaded afresh
     * on each bind.
     */
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;
    NativeAd nativeAd;

    /**
     * Ad row position; styles 0 to 3 keep their positions, and style 4 onward move to index+1.
     */
    private static final int NATIVE_POSITION=4;

    public static final int VIEW_TYPE_AD = 0;
    public static final int VIEW_TYPE_WATCH_ITEM = 1;

    public interface SingleImageClickListener{
        void singleImageClickListener(View v, int position);
    }

    public WidgetsAdapter(Context cntxt, SingleImageClickListener sICL){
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
        // The ImageLoader singleton must be initialised before displayImage is called on it.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        // Starts the ad request with this adapter as the callback target.
        WAMS.getInstance().loadNative(this);
    }

    /**
     * Rebinds the old and new selected rows so that only one shows the selector. With an ad,
     * styles below 4 keep their position and later ones add one: moving from style 2 to style 5
     * notifies positions 2 and 6.
     */
    public void setSelection(int position){
        if (nativeAd!=null){
            if (selection<NATIVE_POSITION)notifyItemChanged(selection);
            else notifyItemChanged(selection+1);
            selection = position;
            if (selection<NATIVE_POSITION)notifyItemChanged(selection);
            else notifyItemChanged(selection+1);
        }else {
            // Without an ad, positions and style indexes match, so no conversion is applied.
            notifyItemChanged(selection);
            selection = position;
            notifyItemChanged(selection);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 4 shows the ad only after an ad has arrived.
        if (nativeAd!=null && position==NATIVE_POSITION) return VIEW_TYPE_AD;
        return VIEW_TYPE_WATCH_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View sView;
        // Any other view type is built as a normal widget preview row.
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
                String aTitle = nativeAd.getAdTitle();
                // A title over 35 characters keeps its first 32 characters followed by "...".
                if (aTitle.length()>35){
                    aTitle = aTitle.substring(0, 32)+"...";
                }
                vhNative.adTitle.setText(aTitle);
                // If the media view cannot take the ad, the error is logged and binding continues.
                try {
                    vhNative.adImage.setNativeAd(nativeAd);
                }catch (Exception e){
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: "+ e.toString());
                }
                vhNative.adButton.setText(nativeAd.getAdCallToAction());
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(vhNative.adImage);
                clickableViews.add(vhNative.adButton);
                // Registers the row for ad interaction, with media and call-to-action as the
                // clickable views.
                nativeAd.registerViewForInteraction(vhNative.adClick, clickableViews);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                if (adChoicesView != null){
                    // Old ad choice views are removed so that a recycled holder shows only one.
                    vhNative.adChoise.removeAllViews();
                    vhNative.adChoise.addView(adChoicesView);
                }
                break;

            case VIEW_TYPE_WATCH_ITEM:
                ViewHolderWatch vhWatch = (ViewHolderWatch) holder;
                // Rows after the ad map back one step: position 5 is style 4 when the ad is shown.
                if (nativeAd!=null && position>NATIVE_POSITION) position--;
                // The preview drawable is widgets_N_custom with N = style index + 1, e.g. style 4
                // loads widgets_5_custom.
                imageLoader.displayImage("drawable://"+context.getResources().getIdentifier("widgets_"+(position+1)+"_custom", "drawable", context.getPackageName()), vhWatch.bgImage,loaderDisplayOptions);
                if (position==selection){
                    vhWatch.selectorImage.setVisibility(View.VISIBLE);
                }else vhWatch.selectorImage.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public int getItemCount() {
        if (nativeAd!=null){
            // The row count comes from the number_of_face_styles string, plus one row when an ad
            // is held.
            return Integer.parseInt(context.getString(R.string.number_of_face_styles)) + 1;
        }else {
            return Integer.parseInt(context.getString(R.string.number_of_face_styles));
        }
    }

    @Override
    public void onWAMSNativeReady(String s) {
        // Unregisters the earlier ad's views before swapping in the new ad.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        nativeAd = WAMS.getInstance().getNativeAd(context, context.getString(R.string.Native));
        // The whole list is refreshed because the count and the later positions all change.
        notifyDataSetChanged();
    }

    /**
     * Rebinds position 4, which is the ad row only when an ad is held.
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
            // Converts the tapped position to a style index: position 6 reports style 5, and
            // positions 0 to 3 are passed unchanged.
            if (nativeAd!=null && getAdapterPosition()>NATIVE_POSITION) {
                singleImageClickListener.singleImageClickListener(v, getAdapterPosition() - 1);
            }else singleImageClickListener.singleImageClickListener(v,getAdapterPosition());
        }
    }


    /**
     * Ad row holder that finds the container, title, media, call-to-action and ad choice views by
     * id.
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
