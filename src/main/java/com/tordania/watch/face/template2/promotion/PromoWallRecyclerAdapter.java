package com.tordania.watch.face.template2.promotion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tordania.watch.face.template2.R;

import java.util.ArrayList;

/**
 * Adapter for the promotion list; it holds the parser's lists by reference and reads them by
 * position.
 */
public class PromoWallRecyclerAdapter extends RecyclerView.Adapter<PromoWallRecyclerAdapter.ViewHolder> {

    ArrayList<String> appTitles;
    ArrayList<String> appCategories;

    ArrayList<String> appIconLinks;
    ArrayList<String> appMarketLinks;

    int numberOfElements;

    /**
     * Static, so the listener is shared by all adapter instances and the newest constructor call
     * replaces it.
     */
    private static ListViewClickListener itemClickListener;
    Context mContext;

    DisplayImageOptions options;

    // Provide a suitable constructor (depends on the kind of dataset)
    public PromoWallRecyclerAdapter(Context c, ListViewClickListener icl, ArrayList<String> applicationTitles, ArrayList<String> applicationIconLinks, ArrayList<String> applicationMarketLinks, ArrayList<String> applicationCategories) {
        mContext = c;

        itemClickListener = icl;

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCache(new LruMemoryCache(1 * 1024 * 1024))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        // Initializing the shared ImageLoader again here keeps the list working even when the
        // featured section never set it up.
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory(true)
                .build();

        this.appTitles = applicationTitles;
        this.appIconLinks = applicationIconLinks;
        this.appMarketLinks = applicationMarketLinks;
        this.appCategories = applicationCategories;
        // This is stored only once; getItemCount reads the live list size instead.
        this.numberOfElements = applicationMarketLinks.size();

    }

    public interface ListViewClickListener {
        public void listViewClickListener(View v, int position);
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtlatestAppTitle;
        ImageView latestAppIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtlatestAppTitle = (TextView) itemView.findViewById(R.id.latestAppTitle);
            latestAppIcon = (ImageView) itemView.findViewById(R.id.latestAppIcon);
        }

        @Override
        public void onClick(View v) {

            // Forwards the click to the registered listener
            itemClickListener.listViewClickListener(v, getPosition());
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View sView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.promo_wall_item, parent, false);
        ViewHolder svh = new ViewHolder(sView);
        return svh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txtlatestAppTitle.setText(appTitles.get(position));
        // Empty or failed icon links show the loading drawable, as set in the options.
        ImageLoader.getInstance().displayImage(appIconLinks.get(position), holder.latestAppIcon, options);
    }

    @Override
    public int getItemCount() {
        // The item count comes from appMarketLinks, so the other lists must be at least this long
        // to avoid an index error in onBindViewHolder.
        return appMarketLinks.size();
    }

}
