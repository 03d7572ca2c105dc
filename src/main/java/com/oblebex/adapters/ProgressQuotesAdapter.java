/*
 * Shows quote images with formatted counts, plus one extra footer row that holds a circular
 * progress bar, as in a list that loads more items. getItemCount adds one slot past the quotes,
 * and getItemViewType gives that last slot the progress type, so onCreateViewHolder inflates the
 * footer only there. The footer's bar is kept in a static field, which hideProgress and the
 * empty-list case use to hide it. Tapping an image goes through imageHelper, which was built with
 * itemListener, and that opens QuoteDetailsImage with the tapped position and the whole list.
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public final class ProgressQuotesAdapter extends RecyclerView.Adapter {
    /**
     * Type codes returned by getItemViewType. onCreateViewHolder treats any value other than
     * itemViewType as the footer.
     */
    private final int itemViewType = 1;
    private final int progressViewType = 0;
    ArrayList<Quote> quotes;
    public Context context;
    ApiHelper imageHelper;

    public ProgressQuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        // itemListener is a field initializer, so it is set before this constructor body runs.
        imageHelper = new ApiHelper(context, itemListener);
    }

    /**
     * Static, so callers need no adapter instance. It hides the bar of the most recently created
     * footer, and a footer holder must exist first because only that constructor sets the field.
     */
    public static void hideProgress() {
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One more than the list, for the footer: with 3 quotes, positions 0 to 2 are quotes and
        // position 3 is the footer.
        return quotes.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemViewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_image, parent, false);
            return new QuoteViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuoteViewHolder) {
            final QuoteViewHolder quoteViewHolder = (QuoteViewHolder) holder;
            // Counts are stored as strings, and a non-numeric one throws NumberFormatException
            // here.
            quoteViewHolder.likesView.setText(ApiHelper.formatCount(Double.valueOf(Double.parseDouble(quotes.get(position).likes))));
            quoteViewHolder.downloadsView.setText(ApiHelper.formatCount(Double.valueOf(Double.parseDouble(quotes.get(position).downloads))));
            quoteViewHolder.viewsView.setText(ApiHelper.formatCount(Double.valueOf(Double.parseDouble(quotes.get(position).views))));

            quoteViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageHelper.handleItemClick(holder.getAdapterPosition(), "");
                }
            });
            // Each bind shows the spinner again, and the Picasso callback hides it on success or
            // on error, so the spinner covers only the load in progress.
            quoteViewHolder.imageProgress.setVisibility(View.VISIBLE);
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

        } else {
            // With no quotes the footer is the only row, so its bar is hidden instead of spinning
            // over an empty list.
            if (getItemCount() == 1) {
                ProgressViewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isLastPosition(position) ? progressViewType : itemViewType;
    }

    public boolean isLastPosition(int position) {
        // True only for the footer slot, the index just past the last quote.
        return position == quotes.size();
    }

    final class QuoteViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView likesView, viewsView, downloadsView;
        ProgressBar imageProgress;

        QuoteViewHolder(View itemView) {
            super(itemView);
            this.image = (RoundedImageView) itemView.findViewById(R.id.iv_by_cat);
            this.likesView = (TextView) itemView.findViewById(R.id.tv_img_likes);
            this.viewsView = (TextView) itemView.findViewById(R.id.tv_img_views);
            this.downloadsView = (TextView) itemView.findViewById(R.id.tv_img_downloads);
            this.imageProgress = (ProgressBar) itemView.findViewById(R.id.pb_image_by_cat);
        }
    }

    static final class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * One static field shared by all footer holders, so each new footer overwrites it.
         */
        private static CircularProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.pb);
        }
    }
    ErrorCallback itemListener = new ErrorCallback() {
        @Override
        public void onError(int position, String msg) {
            Intent intent = new Intent(context, QuoteDetailsImage.class);
            intent.putExtra("pos", position);
            intent.putExtra("arr", quotes);
            context.startActivity(intent);
        }
    };
}
