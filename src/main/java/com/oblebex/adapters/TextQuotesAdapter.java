/*
 * Binds a list of Quote objects to a RecyclerView with one row layout per quote, showing the text,
 * a formatted like count, and like and favourite icons. Quote-body and share clicks are routed
 * through an ApiHelper built with this adapter's actionListener, which opens the detail screen or
 * a share chooser. The like area sends a QuotesDiaryTask request and, when the result status is
 * "1", adjusts the count, saves the quote through QuotesDbHelper and redraws the row. Copy,
 * direct-send and favourite clicks use the position captured at bind time, while list, share and
 * like clicks read the holder's position when clicked.
 */
package com.oblebex.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblebex.callbacks.ErrorCallback;
import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.model.Quote;
import com.oblebex.quotes.QuotesDiaryTask;
import com.oblebex.statusandpictures.QuoteDetailsText;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.QuotesDbHelper;

import java.util.ArrayList;

public final class TextQuotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    QuotesDbHelper favorites;
    /**
     * Held by reference from the constructor rather than copied; the row count is exactly its
     * size.
     */
    ArrayList<Quote> quotes;
    public Context context;
    ApiHelper actions;

    public TextQuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        // actionListener is a field initialiser, so it is already set when ApiHelper receives it
        // here.
        this.actions = new ApiHelper(context, actionListener);
        this.favorites = new QuotesDbHelper(context);
    }

    @Override
    public int getItemCount() {
        // No footer or header rows, so an empty list shows nothing.
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup v, int viewType) {
        // There is a single row type, so viewType is not consulted.
        View view = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_quotes_text, v, false);
        return new QuoteViewHolder(view);
    }

    /**
     * Handles the action keys passed to handleItemClick: "list" starts QuoteDetailsText with the
     * list and the index, "share" wraps a plain-text send intent in a chooser, and other keys do
     * nothing.
     */
    ErrorCallback actionListener = new ErrorCallback() {
        @Override
        public void onError(int i, String text) {
            switch (text) {
                case "list":
                    Intent intent = new Intent(context, QuoteDetailsText.class);
                    intent.putExtra("pos", i);
                    intent.putExtra("arr", quotes);
                    context.startActivity(intent);
                    break;
                case "share":
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, quotes.get(i).textQuote);
                    context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_via)));
                    break;
            }

        }
    };

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final QuoteViewHolder quoteHolder = (QuoteViewHolder) holder;

        // likes is a String parsed to double for formatCount, for example "1500" becomes 1500.0; a
        // non-numeric value throws NumberFormatException.
        quoteHolder.likeCountText.setText(ApiHelper.formatCount(Double.parseDouble(quotes.get(position).likes)));
        quoteHolder.quoteText.setText(quotes.get(position).textQuote);

        // Favourite state comes from a database lookup on each bind, not from the Quote model.
        if (favorites.quoteExists(quotes.get(position).id))
            quoteHolder.favIcon.setImageResource(R.drawable.ic_favourite);
        else
            quoteHolder.favIcon.setImageResource(R.drawable.ic_favourite_not);


        if (quotes.get(holder.getAdapterPosition()).isLiked)
            quoteHolder.likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
        else
            quoteHolder.likeIcon.setImageResource(R.mipmap.ic_like_grey);

        quoteHolder.textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at click time from holder.getAdapterPosition(), not from the bound position.
                actions.handleItemClick(holder.getAdapterPosition(), "list");
            }
        });

        quoteHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.handleItemClick(holder.getAdapterPosition(), "share");
            }
        });

        quoteHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User id, quote id and position are all read when the click happens.
                String userId = actions.getUserId();
                String textId = quotes.get(holder.getAdapterPosition()).id;
                int pos = holder.getAdapterPosition();
                String likeAction;

                // With no network the model stays as it is and only a toast is shown.
                if (actions.isNetworkAvailable()) {

                    // "1" adds a like, "0" removes it
                    likeAction = (quotes.get(pos).isLiked) ? "0" : "1";

                    SimpleResultCallback callback = new SimpleResultCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(String status, String add_like, String message) {

                            // Only status "1" changes anything, and the returned add_like decides
                            // the direction: likes "10" with add_like "1" becomes "11" and isLiked
                            // true, with any other value it becomes "9" and isLiked false.
                            if (status.equals("1")) {
                                String newCount;

                                if (add_like.equals("1")) {
                                    newCount = String.valueOf(Integer.parseInt(quotes.get(pos).likes) + 1);
                                    quotes.get(pos).isLiked = true;
                                } else {
                                    newCount = String.valueOf(Integer.parseInt(quotes.get(pos).likes) - 1);
                                    quotes.get(pos).isLiked = false;
                                }


                                quotes.get(pos).likes = newCount;
                                // Saves the new count and like flag to the local store, then
                                // rebinds the row so the count and icon redraw.
                                favorites.updateQuote(quotes.get(pos));
                                notifyItemChanged(pos);
                            }
                        }
                    };

                    // Only the action name, userId, textId and likeAction are filled; the other
                    // fields are empty or null.
                    QuotesDiaryTask apiRequestTask2 = new QuotesDiaryTask(callback, actions.buildRequest(
                            "get_text_like", 0,
                            userId, textId, "", likeAction,
                            "", "", "", "", "",
                            "", "", "", null));
                    apiRequestTask2.execute();
                } else
                    actions.showToast(context.getString(R.string.err_internet_not_conn));


            }
        });


        quoteHolder.copyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("quote", quotes.get(position).textQuote);
                clipboard.setPrimaryClip(clip);
                actions.showToast(context.getString(R.string.quote_copy_success));
            }
        });

        quoteHolder.whatsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage("com.whatsapp");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, quotes.get(position).textQuote);
                // The intent is limited to the package set above; when it is not installed
                // ActivityNotFoundException is caught and a toast is shown.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    actions.showToast(context.getString(R.string.whatsnoinstall));
                }

            }
        });

        quoteHolder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles membership: delete when present, otherwise insert with the R.string.text
                // label, then query again so the icon matches the database after either branch.
                if (((QuoteViewHolder) holder).favIcon != null) {
                    if (favorites.quoteExists(quotes.get(position).id))
                        favorites.deleteQuote(quotes.get(position).id);
                    else
                        favorites.insertQuote(quotes.get(position), context.getString(R.string.text));

                    if (((QuoteViewHolder) holder).favIcon != null)
                        if (favorites.quoteExists(quotes.get(position).id))
                            ((QuoteViewHolder) holder).favIcon.setImageResource(R.drawable.ic_favourite);
                        else
                            ((QuoteViewHolder) holder).favIcon.setImageResource(R.drawable.ic_favourite_not);
                }


            }
        });


    }


    /**
     * Looks up the row's views once when the holder is created, so each bind only sets content and
     * listeners.
     */
    final class QuoteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout textLayout, shareLayout, likeLayout;
        ImageView likeIcon, copyIcon, whatsIcon, favIcon;
        TextView quoteText, likeCountText;

        QuoteViewHolder(View itemView) {
            super(itemView);
            textLayout = itemView.findViewById(R.id.ll_text);
            shareLayout = itemView.findViewById(R.id.ll_text_share);
            likeLayout = itemView.findViewById(R.id.ll_text_like);
            likeIcon = itemView.findViewById(R.id.iv_like_text);
            quoteText = itemView.findViewById(R.id.tv_quote);
            likeCountText = itemView.findViewById(R.id.tv_like_text);
            copyIcon = itemView.findViewById(R.id.iv_copy);
            whatsIcon = itemView.findViewById(R.id.iv_whats);
            favIcon = itemView.findViewById(R.id.iv_fav);
        }
    }

}
