/*
 * Binds one category card. The constructor looks up the name and image views and makes the whole
 * card clickable. Each tap is then forwarded to the ItemClickListener with the card's adapter
 * position.
 */
package com.norrarel.viewer3d.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrarel.viewer3d.Interface.ItemClickListener;
import com.norrarel.viewer3d.R;

/**
 * A category card of the dashboard (menu_item).
 */
public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView txtMenuName;
    public ImageView imageView;
    private ItemClickListener itemClickListener;

    public MenuViewHolder(View itemView) {
        super(itemView);
        txtMenuName = itemView.findViewById(R.id.menu_name);
        imageView = itemView.findViewById(R.id.menu_image);
        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        // setItemClickListener must have run before the first tap, because the listener field is
        // used here without a null check.
        itemClickListener.onClick(view, getAdapterPosition(), false);
    }
}
