/*
 * Shows quote images with formatted like, view and download counts, and a spinner while each image
 * loads. Tapping an image passes its position to imageHelper.handleItemClick. imageHelper was
 * built with itemListener, which opens QuoteDetailsImage with that position and the whole quotes
 * list. The rows match ProgressQuotesAdapter's quote rows, without the footer row.
 */
package com.oblebex.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.oblebex.callbacks.ErrorCallback;
import com.oblebex.model.Quote;
import com.oblebex.statusandpictures.QuoteDetailsImage;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;

import java.util.ArrayList;

public final class QuotesAdapter extends RecyclerView.Adapter {
    ArrayList<Quote> quotes;
    public Context context;
    ApiHelper imageHelper;

    public QuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        // itemListener is declared below, but as a field initializer it is set before this body
        // runs.
        imageHelper = new ApiHelper(context, itemListener);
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_image, parent, false);
        return new QuotesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final QuotesViewHolder quoteViewHolder = (QuotesViewHolder) holder;
        // Counts are strings parsed to double for formatCount. A non-numeric string throws
        // NumberFormatException, which is not caught here.
        quoteViewHolder.likesView.setText(ApiHelper.formatCount(Double.valueOf(Double.parseDouble(quotes.get(position).likes))));
        quoteViewHolder.downloadsView.setText(ApiHelper.formatCount(Double.valueOf(Double.parseDouble(quotes.get(position).downloads))));
        quoteViewHolder.viewsView.setText(ApiHelper.formatCount(Double.valueOf(Double.parseDouble(quotes.get(position).views))));
        quoteViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition reads the row's index at tap time, not the one captured at
                // bind.
                imageHelper.handleItemClick(holder.getAdapterPosition(), "");
            }
        });
        // The spinner shows on every bind, and the callback hides it whether the load succeeds or
        // fails.
        quoteViewHolder.imageProgress.setVisibility(View.VISIBLE);
        // The URL comes from the quote's image field and the latest string resource, the same
        // resource ProgressQuotesAdapter uses.
        RequestCreator request = Picasso.get().load(imageHelper.getImageUrl(quotes.get(position).image, context.getString(R.string.latest)));
        request.noFade();
        request.centerCrop().fit().into(quoteViewHolder.image, new Callback() {
            @Override
            public void onSuccess() {
                quoteViewHolder.imageProgress.setVisibility(View.GONE);

            }

            @Override
            public void onError(Exception e) {
                quoteViewHolder.imageProgress.setVisibility(View.GONE);

            }
        });

    }

    final class QuotesViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView likesView, viewsView, downloadsView;
        ProgressBar imageProgress;

        QuotesViewHolder(View itemView) {
            super(itemView);
            this.image = (RoundedImageView) itemView.findViewById(R.id.iv_by_cat);
            this.likesView = (TextView) itemView.findViewById(R.id.tv_img_likes);
            this.viewsView = (TextView) itemView.findViewById(R.id.tv_img_views);
            this.downloadsView = (TextView) itemView.findViewById(R.id.tv_img_downloads);
            this.imageProgress = (ProgressBar) itemView.findViewById(R.id.pb_image_by_cat);
        }
    }

    private ErrorCallback itemListener = new ErrorCallback() {
        @Override
        public void onError(int position, String msg) {
            // msg is unused here. The detail screen gets the tapped index as "pos" and the full
            // list as "arr".
            Intent intent = new Intent(context, QuoteDetailsImage.class);
            intent.putExtra("pos", position);
            intent.putExtra("arr", quotes);
            context.startActivity(intent);
        }
    };
}
