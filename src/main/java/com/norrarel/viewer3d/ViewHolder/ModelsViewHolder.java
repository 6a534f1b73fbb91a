/*
 * Binds one model card. The constructor looks up the name, the image, the lock icon and the
 * download area, which stay public so the adapter can fill and toggle them. It also registers the
 * card itself as the click target, so each tap reaches the ItemClickListener with the card's
 * adapter position.
 */
package com.norrarel.viewer3d.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrarel.viewer3d.Interface.ItemClickListener;
import com.norrarel.viewer3d.R;

/**
 * A model card (model_3d_item): its name, image, and the download badge with its lock.
 */
public class ModelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView model_name;
    public ImageView model_image;
    public ImageView download_lock;
    public LinearLayout download_layout;
    private ItemClickListener itemClickListener;

    public ModelsViewHolder(View itemView) {
        super(itemView);
        model_name = itemView.findViewById(R.id.model_name);
        model_image = itemView.findViewById(R.id.model_image);
        download_lock = itemView.findViewById(R.id.download_lock);
        download_layout = itemView.findViewById(R.id.download_layout);
        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        // setItemClickListener has to run before the first tap, since the listener is called here
        // without a null check.
        itemClickListener.onClick(view, getAdapterPosition(), false);
    }
}
