/*
 * Lists font files from the app's assets and shows each name in its own typeface. Each entry in
 * fontNames is a file name under assets/fonts, and binding uses it both to label the row and to
 * style it.
 */
package com.oblebex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblebex.statusandpictures.R;

import java.util.ArrayList;

public final class FontAdapter extends RecyclerView.Adapter {
    public Context context;
    private ArrayList<String> fontNames;

    public FontAdapter(Context context, ArrayList<String> fontNames) {
        this.fontNames = fontNames;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bottom_font, parent, false);
        return new FontViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FontViewHolder fontViewHolder = (FontViewHolder) holder;
        // The label drops the extension, so "Lobster.ttf" shows as "Lobster". replace removes
        // every occurrence, so a name with ".ttf" in its middle loses that part as well.
        fontViewHolder.fontNameView.setText(fontNames.get(position).replace(".otf", "").replace(".ttf", ""));
        // A new Typeface is built from the asset on every bind, with no cache here. A name with no
        // matching file under fonts makes createFromAsset throw.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontNames.get(position));
        fontViewHolder.fontNameView.setTypeface(myTypeface);
    }

    final class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontNameView;

        FontViewHolder(View itemView) {
            super(itemView);
            this.fontNameView = (TextView) itemView.findViewById(R.id.tv_bottom_font);
        }
    }
}
