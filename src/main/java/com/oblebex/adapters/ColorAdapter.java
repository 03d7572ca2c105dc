/*
 * Shows one swatch for each integer in colors, drawing each swatch by tinting the same image with
 * that color. Rows have no click handling here, and item ids equal positions.
 */
package com.oblebex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblebex.statusandpictures.R;

import java.util.ArrayList;

public final class ColorAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Each entry is an ARGB color int, used as given.
     */
    private ArrayList<Integer> colors;
    private int selectedPosition = 0;

    public ColorAdapter(Context context, ArrayList<Integer> colors) {
        this.colors = colors;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_color_text, parent, false);
        return new ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
        try {
            // setColorFilter with an int applies the color in SRC_ATOP mode, so the image's opaque
            // pixels take the color and its transparent pixels stay clear. A failure is printed,
            // and the row keeps its previous tint.
            colorViewHolder.colorImage.setColorFilter(colors.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView colorImage;

        ColorViewHolder(View itemView) {
            super(itemView);
            this.colorImage = (ImageView) itemView.findViewById(R.id.iv_edit_text_color);

        }
    }
}
