/*
 * Shows image files saved on the device, given as absolute paths, with controls to open, share or
 * delete each one. Taps on the image and the share button go through imageHelper.handleItemClick
 * with the action strings "list" and "share". imageHelper was built with actionListener, which
 * switches on that same string. Deleting asks for confirmation, then removes the file from storage
 * and the path from filePaths, which is the caller's list object.
 */
package com.oblebex.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.oblebex.callbacks.ErrorCallback;
import com.oblebex.statusandpictures.MyCollectionDetail;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;

import java.io.File;
import java.util.ArrayList;

public final class MyCollectionAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Absolute file paths. The adapter removes entries from this list on delete, so the caller's
     * list shrinks too.
     */
    ArrayList<String> filePaths;
    public ApiHelper imageHelper;

    public MyCollectionAdapter(Context context, ArrayList<String> filePaths) {
        this.filePaths = filePaths;
        this.context = context;
        // actionListener is declared below, but field initializers run before the constructor
        // body, so it is already set when passed here.
        imageHelper = new ApiHelper(context, actionListener);
    }

    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quote_my, parent, false);
        return new MyCollectionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MyCollectionViewHolder myCollectionViewHolder = (MyCollectionViewHolder) holder;
        myCollectionViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time, so the index reflects any removals since
                // binding.
                imageHelper.handleItemClick(holder.getAdapterPosition(),"list");
            }
        });
        RequestCreator request = Picasso.get().load("file://" + filePaths.get(position));
        request.noFade();
        request.centerCrop().fit().into(myCollectionViewHolder.image, null);
        myCollectionViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageHelper.handleItemClick(holder.getAdapterPosition(),"share");
            }
        });
        myCollectionViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is taken when delete is tapped and is used after the user confirms.
                final int deletePosition = holder.getAdapterPosition();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                alertDialogBuilder.setMessage(context.getString(R.string.sure_delete));
                alertDialogBuilder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteQuietly returns false instead of throwing when the file can't be
                        // removed, so the row leaves the list even if the file stays.
                        org.apache.commons.io.FileUtils.deleteQuietly(new File(filePaths.get(deletePosition)));
                        filePaths.remove(deletePosition);
                        // notifyItemRemoved animates only this row out. Later rows shift up, and
                        // their holders report their new positions.
                        notifyItemRemoved(deletePosition);
                    }
                });
                alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialogBuilder.show();
            }
        });
    }

    final class MyCollectionViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        ImageView deleteButton, shareButton;

        MyCollectionViewHolder(View itemView) {
            super(itemView);
            this.deleteButton = ((ImageView) itemView.findViewById(R.id.iv_my_delete));
            this.shareButton = (ImageView) itemView.findViewById(R.id.iv_my_share);
            this.image = (RoundedImageView) itemView.findViewById(R.id.iv_my);
        }
    }
    /**
     * Receives the action string given to handleItemClick. Any string other than "share" or "list"
     * is ignored.
     */
    ErrorCallback actionListener = new ErrorCallback() {
        @Override
        public void onError(int position, String action) {
            switch(action){
                case "share":
                    imageHelper.shareImage(filePaths.get(position));
                    break;
                case "list":
                    Intent intent = new Intent(context, MyCollectionDetail.class);
                    intent.putExtra("pos",position);
                    // The whole path list travels as a Serializable extra, and "pos" marks which
                    // entry was tapped.
                    intent.putExtra("array",filePaths);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    };

}
