/*
 * Adapts a list of ComicAlbum to rows of item_comic_list, each showing an album's name and a cover
 * that Glide loads from the album's url. The list is kept by reference, so getAdapterItemCount
 * follows its current size and a caller that changes it must notify the adapter. Rows past the
 * albums, such as a load-more row, are left unbound, and the header hooks create and bind nothing.
 */
package com.welvitec.app.comic.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balajiji.app.comic.R;
import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.welvitec.app.comic.model.ComicAlbum;

import java.util.List;

public class ComicAdapter extends UltimateViewAdapter<ComicAdapter.SimpleAdapterViewHolder> {

    /**
     * The caller's own list, not a copy; it must not be null, since getAdapterItemCount calls
     * size() on it.
     */
    private List<ComicAlbum> items;

    public ComicAdapter(List<ComicAlbum> items) {
        this.items = items;
    }

    @Override
    public SimpleAdapterViewHolder getViewHolder(View view) {
        return new SimpleAdapterViewHolder(view);
    }

    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false so the RecyclerView attaches the row itself while the parent's
        // layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic_list, parent, false);
        return new SimpleAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleAdapterViewHolder holder, int position) {
        // 最后一项可能是加载更多
        if (position < getAdapterItemCount()) {
            // Reached only for positions below the album count; with ten albums, position 10 is
            // skipped instead of read from the list.
            ComicAlbum comicAlbum = items.get(position);
            holder.name.setText(comicAlbum.name);
            // Glide ties the load to the row's context and replaces any earlier load on the same
            // ImageView, so a recycled row does not keep a stale cover.
            Glide.with(holder.itemView.getContext()).load(comicAlbum.url).into(holder.cover);
        }
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // The same -1 is returned for every position.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public static class SimpleAdapterViewHolder extends UltimateRecyclerviewViewHolder {

        public ImageView cover;
        public TextView name;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public SimpleAdapterViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.comic_item_cover);
            name = (TextView) itemView.findViewById(R.id.comic_item_name);
        }
    }
}
