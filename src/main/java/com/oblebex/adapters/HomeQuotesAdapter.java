/*
 * Shows home-screen quotes as a rounded image with formatted like, view and download counts.
 * Counts arrive as strings on each Quote and are parsed to double before ApiHelper.formatCount
 * turns them into text. imageHelper builds the image URL from the quote's image field and the home
 * string resource. Rows have no click handling here.
 */
package com.oblebex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.oblebex.model.Quote;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;

import java.util.ArrayList;

public final class HomeQuotesAdapter  extends RecyclerView.Adapter {
    private ArrayList<Quote> quotes;
    public Context context;
    /**
     * Builds image URLs. It is made without a callback, unlike the adapters that route clicks
     * through it.
     */
    private ApiHelper imageHelper;

    public HomeQuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        this.imageHelper  = new ApiHelper(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_qutoes_home, parent, false);
        return new HomeQuoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final HomeQuoteViewHolder homeQuoteViewHolder = (HomeQuoteViewHolder) holder;
        // Counts are read at the holder's adapter position, while the image below uses the bound
        // position. A count string that is not a number throws NumberFormatException, which
        // nothing here catches.
        homeQuoteViewHolder.likesView.setText(ApiHelper.formatCount(Double.valueOf(Double.parseDouble(quotes.get( homeQuoteViewHolder.getAdapterPosition()).likes))));
        homeQuoteViewHolder.viewsView.setText(ApiHelper.formatCount(Double.valueOf(Double.parseDouble(quotes.get( homeQuoteViewHolder.getAdapterPosition()).views))));
        homeQuoteViewHolder.downloadsView.setText(ApiHelper.formatCount(Double.valueOf(Double.parseDouble(quotes.get( homeQuoteViewHolder.getAdapterPosition()).downloads))));
        // Picasso fits and center-crops into the view's measured size. noFade shows the image at
        // once instead of fading it in.
        RequestCreator request = Picasso.get().load(imageHelper.getImageUrl(quotes.get(position).image,context.getString(R.string.home)));
        request.noFade();
        request.centerCrop().fit().into(homeQuoteViewHolder.image,null);

    }

    final class HomeQuoteViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView likesView, viewsView, downloadsView;

        HomeQuoteViewHolder(View itemView) {
            super(itemView);
            this.image = (RoundedImageView) itemView.findViewById(R.id.iv_quotes_home);
            this.likesView = (TextView) itemView.findViewById(R.id.tv_home_like);
            this.viewsView = (TextView) itemView.findViewById(R.id.tv_home_views);
            this.downloadsView = (TextView) itemView.findViewById(R.id.tv_home_download);
        }
    }
}
