/*
 * Shows a list of categories, each with a Picasso-loaded image, its name and a translucent color
 * strip taken from the image. Each bind starts a ThumbnailTask that downloads the image again in
 * the background, runs Palette on it, and paints the strip only if the strip's tag still matches
 * that URL. CategoryFilter narrows the shown rows by searching allCategories, which keeps the full
 * list given to the constructor. It then swaps the categories reference for its result and
 * redraws. Both fields start as the same list object.
 */
package com.oblebex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.oblebex.model.Category;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;

import java.util.ArrayList;

public final class CategoryAdapter  extends RecyclerView.Adapter {
    /**
     * Rows now shown. getItemCount and binding read this list, and CategoryFilter replaces the
     * reference rather than editing the list.
     */
    public ArrayList<Category> categories;
    /**
     * Full list that filtering searches and that an empty query brings back. It is the
     * constructor's list object, not a copy.
     */
    ArrayList<Category> allCategories;
    public Context context;
    /**
     * Used here only to build the URL for the color strip's image.
     */
    private ApiHelper imageHelper;
    public CategoryAdapter.CategoryFilter categoryFilter;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.categories = categories;
        this.context = context;
        this.allCategories = categories;
        this.imageHelper = new ApiHelper(context);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot, not a category. After filtering, the same id
        // can refer to a different category.
        return position;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only CategoryViewHolder instances.
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

        // Any exception while binding is printed, and the row keeps whatever was already set on
        // it.
        try {
            // Picasso loads straight from the category's image field, while the strip uses the URL
            // built below from the same field.
            RequestCreator request = Picasso.get().load(categories.get(position).image);
            request.noFade();
            request.centerCrop().fit().into(categoryViewHolder.imageView, null);

            categoryViewHolder.titleView.setText(categories.get(position).name);
            // A new task is started on every bind. Its URL comes from the category's image field
            // and the categories string resource, and tags the strip so a late task for a recycled
            // row leaves it alone.
            String url = imageHelper.getImageUrl(categories.get(position).image, context.getString(R.string.categories));
            categoryViewHolder.colorView.setTag(url);
            new ThumbnailTask(categoryViewHolder.colorView).execute(new String[]{url});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final class CategoryViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        TextView titleView;
        View colorView;

        CategoryViewHolder(View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.textView);
            this.imageView = (RoundedImageView) itemView.findViewById(R.id.imageView_cat);
            this.colorView = itemView.findViewById(R.id.view_cat);
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs off the main thread and passes the URL to onPostExecute,
     * which runs on the main thread. Each task serves one strip view and one URL.
     */
    public final class ThumbnailTask extends AsyncTask {

        View view;
        Bitmap bitmap;

        ThumbnailTask(View view) {
            this.view = view;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The bitmap is kept in a field rather than returned, because onPostExecute reads it
            // from there. The URL is returned, for onPostExecute to match against the row's tag.
            bitmap = ApiHelper.getBitmapFromUrl(((String[]) params)[0]);
            return ((String[]) params)[0];
        }

        @Override
        protected void onPostExecute(Object o) {
            final String url = (String) o;
            try {
                // generate(listener) runs the color analysis asynchronously and calls the listener
                // back on the main thread.
                Palette.Builder builder = Palette.from(bitmap);
                Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        Palette.Swatch vibrant = palette.getSwatchForTarget(Target.VIBRANT);
                        // With no vibrant swatch the color is 0, so the strip becomes 0x80000000,
                        // which is half-transparent black. A swatch of 0xFF3366CC becomes
                        // 0x803366CC.
                        int color = vibrant != null ? vibrant.getRgb() : 0;
                        // Swatch color at half opacity
                        int halfOpaqueColor = 0x80000000 | ( color & 0x00ffffff );
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        // Both gradient stops use one color, so the drawable fills evenly. The
                        // corner radius of 12 is in pixels.
                        gradientDrawable.setColors(new int[]{halfOpaqueColor, halfOpaqueColor});
                        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        gradientDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
                        gradientDrawable.setCornerRadius(12f);
                        gradientDrawable.mutate();
                        if (url.equals(view.getTag()))
                            view.setBackground(gradientDrawable);
                    }
                };
                builder.generate(paletteListener);
                super.onPostExecute(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so only publishResults touches the adapter.
     */
    public final class CategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            final FilterResults oReturn = new FilterResults();
            final ArrayList<Category> results = new ArrayList<>();
            // Matching is case-insensitive containment: the query "Lo" becomes "lo" and matches
            // names such as "Love" or "Color".
            charSequence = charSequence.toString().toLowerCase();
            // An empty query skips the scan and returns allCategories itself, so the full list
            // shows again.
            if (charSequence.toString().length() > 0) {
                int count = allCategories.size();
                for (int i = 0; i < count; i++) {
                    if (allCategories.get(i).name.toLowerCase().contains(charSequence)) {
                        results.add(allCategories.get(i));
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                synchronized (this) {
                    oReturn.values = allCategories;
                    oReturn.count = allCategories.size();
                }
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The shown list now points at the result. A later empty query restores allCategories.
            categories = ((ArrayList<Category>) filterResults.values);
            notifyDataSetChanged();
        }
    }
}
