/*
 * Binds a list of Quote objects to a RecyclerView, showing each quote with a formatted like count,
 * like and favourite icons, and one extra footer row that holds a circular progress bar. Clicks on
 * the quote body or share area go through an ApiHelper built with this adapter's actionListener,
 * whose switch opens the detail screen or a share chooser. The like area sends a QuotesDiaryTask
 * request and, when the result status is "1", updates the model, redraws the row and saves the
 * quote through QuotesDbHelper. The footer's progress bar lives in a static field, so
 * hideProgressBar reaches only the most recently created footer view.
 */
package com.oblebex.adapters;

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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public final class QuotesAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Local favourites store; every bind and every favourite click asks it with quoteExists which
     * icon a row shows.
     */
    QuotesDbHelper favorites;
    /**
     * Held by reference from the constructor rather than copied, and adapter positions index
     * straight into it.
     */
    ArrayList<Quote> quotes;
    public Context context;
    /**
     * Built with actionListener, a field initialiser that runs before the constructor body, so the
     * listener is already set when passed here.
     */
    ApiHelper actions;
    /**
     * Returned by getItemViewType: 0 for the footer row, 1 for a quote row.
     */
    private final int VIEW_TYPE_TEXT = 1, VIEW_TYPE_PROGRESS = 0;

    public QuotesAdapter2(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        this.favorites = new QuotesDbHelper(context);
        this.actions = new ApiHelper(context, actionListener);
    }

    /**
     * Static so callers can hide the footer spinner without an adapter reference; it needs at
     * least one footer holder to have been created, since the field starts null.
     */
    public static void hideProgressBar() {
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the progress footer, so an empty list still reports 1 item, the footer
        // alone.
        return quotes.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, for example row 3 has id 3.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup v, int viewType) {
        // viewType comes from getItemViewType; 1 inflates the quote layout and any other value
        // inflates the progress layout.
        if (viewType == VIEW_TYPE_TEXT) {
            View view = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_quotes_text, v, false);
            return new QuoteViewHolder(view);
        } else {
            View view = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_progressbar, v, false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * Handles the action keys that the click handlers pass to handleItemClick: "list" opens
     * QuoteDetailsText with the whole list and the index, "share" sends the quote text through a
     * system chooser, and any other key does nothing.
     */
    ErrorCallback actionListener = new ErrorCallback() {
        @Override
        public void onError(int i, String text) {
            switch (text) {
                case "list":
                    Intent intent = new Intent(context, QuoteDetailsText.class);
                    intent.putExtra("pos", i);
                    // ArrayList matches the Serializable overload of putExtra, so the detail
                    // screen receives the full list and can start at index pos.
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof QuoteViewHolder) {
            final QuoteViewHolder quoteHolder = (QuoteViewHolder) holder;

            // likes is stored as a String and parsed to double for formatCount, for example "1500"
            // becomes 1500.0; a non-numeric value throws NumberFormatException.
            quoteHolder.likeCountText.setText(ApiHelper.formatCount(Double.parseDouble(quotes.get(position).likes)));
            quoteHolder.quoteText.setText(quotes.get(position).textQuote);

            // Favourite state is looked up in the database on each bind rather than kept on the
            // Quote model.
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
                    // Ids and position are read when the click happens, so they follow the
                    // holder's current place in the list.
                    String userId = actions.getUserId();
                    String textId = quotes.get(holder.getAdapterPosition()).id;
                    int pos = holder.getAdapterPosition();
                    String likeAction;

                    // Without a network the model is left unchanged and only a toast is shown.
                    if (actions.isNetworkAvailable()) {

                        // "1" adds a like, "0" removes it
                        likeAction = (quotes.get(pos).isLiked) ? "0" : "1";

                        SimpleResultCallback callback = new SimpleResultCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onResult(String status, String add_like, String message) {

                                // Only status "1" changes anything, and the returned add_like, not
                                // the likeAction sent, decides the direction: likes "10" with
                                // add_like "1" becomes "11" and isLiked true, with any other value
                                // it becomes "9" and isLiked false.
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
                                    // Rebinds the row so the new count and like icon are drawn,
                                    // then stores the updated quote locally.
                                    notifyItemChanged(pos);
                                    favorites.updateQuote(quotes.get(pos));
                                }
                            }
                        };

                        // Positional request fields: only the action name, userId, textId and
                        // likeAction carry values; the rest are empty or null.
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
                    // Uses the position captured at bind time, whereas the list, share and like
                    // handlers read holder.getAdapterPosition() when clicked.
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
                    // Only the package set above may receive the text; if it is not installed
                    // startActivity throws ActivityNotFoundException, which is caught to show a
                    // toast.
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

                    // Toggles membership: delete when present, otherwise insert with the
                    // R.string.text label, then query again so the icon shows what the database
                    // holds after either branch.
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


        } else {
            // The footer is bound with no quotes when the count is 1, and then its spinner is
            // hidden.
            if (getItemCount() == 1)
                ProgressViewHolder.progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to quotes.size() is the footer: with 3 quotes, positions 0 to 2 are
        // quotes and 3 is the progress row.
        if (isPositionFooter(position))
            return VIEW_TYPE_PROGRESS;
        else
            return VIEW_TYPE_TEXT;
    }

    private boolean isPositionFooter(int position) {
        return position == quotes.size();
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

    /**
     * The spinner reference is static, shared by all footer holders and replaced by each new one.
     */
    static final class ProgressViewHolder extends RecyclerView.ViewHolder {
        private static CircularProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.pb);
        }
    }
}
