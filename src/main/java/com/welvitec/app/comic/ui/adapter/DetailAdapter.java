/*
 * RecyclerView adapter that draws each Photos item as a row with a Glide-loaded thumbnail, a title
 * and a like count. It stores the list reference the caller passes and reads it on every bind, so
 * the caller mutates that list and then notifies the adapter.
 */
package com.welvitec.app.comic.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balajiji.app.comic.R;
import com.bumptech.glide.Glide;
import com.welvitec.app.comic.model.Photos;

import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ViewHolder> {

    private List<Photos> items;

    public DetailAdapter(Context context, List<Photos> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_list,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Photos photos = items.get(position);
        Glide.with(holder.itemView.getContext()).load(photos.thumb_a).into(holder.cover);
        // TextUtils.isEmpty covers both null and "", and in either case the title falls back to a
        // fixed template around imgId.
        if(TextUtils.isEmpty(photos.summary)){
            holder.name.setText("第"+photos.imgId+"号故事");
        }else {
            holder.name.setText(photos.summary);
        }
        // The shown count is point adjusted by the local like flag: point "5" gives 6 when
        // is_point is true and 4 when it is false. A point of "0" with no like gives -1, which
        // Math.max shows as 0. parseInt throws NumberFormatException on a non-numeric or null
        // point.
        int num;
        if(photos.is_point){
            num = Integer.parseInt(photos.point)+1;
        }else{
            num = Integer.parseInt(photos.point)-1;
        }
        // Both branches set a colour because holders are recycled. Even rows get a translucent
        // grey (alpha 0x30) and odd rows are transparent.
        if((position % 2 == 0))
            holder.itemView.setBackgroundColor(0x30cccccc);
        else
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        holder.like.setText(""+Math.max(num, 0));
        // Both colours are set explicitly so a recycled row never keeps the grey of an earlier
        // read item.
        if(photos.is_Read){
            holder.name.setTextColor(Color.GRAY);
        }else{
            holder.name.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three child views once per inflated row so binding does no findViewById calls.
     */
    public static class  ViewHolder extends RecyclerView.ViewHolder{

        public ImageView cover;
        public TextView name;
        public TextView like;
        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.detail_item_cover);
            name = (TextView) itemView.findViewById(R.id.detail_item_name);
            like = (TextView) itemView.findViewById(R.id.item_detail_like);
        }
    }
}
