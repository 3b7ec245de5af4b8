/*
 * Pager adapter for a full-screen comic viewer, where each page shows one Photos item.
 * instantiateItem inflates a page holding a ComicView and a circular progress bar. It then
 * downloads the item's image at full size with Universal Image Loader, updating the bar while
 * bytes arrive and setting the bitmap when done. Scroll and click events from every page's
 * ComicView are forwarded to one listener given through setListener. The inflated view itself
 * serves as the page key, and destroyItem detaches its listener before removing it.
 */
package com.welvitec.app.comic.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.model.Photos;
import com.welvitec.app.comic.ui.widget.CircleProgressBar;
import com.welvitec.app.comic.ui.widget.ComicView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ViewerAdapter extends PagerAdapter {

    /**
     * Stored as the page view's tag so destroyItem can reach the same ComicView again.
     */
    public static class ViewHolder {
        public ComicView image;
        public CircleProgressBar progressBar;
    }

    private Context mContext;
    private List<Photos> datas = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Receives scroll and click events forwarded from whichever page raised them.
     */
    private ComicView.OnScrollHelperListener mListener;


    public ViewerAdapter(List<Photos> items, Context context) {
        datas = items;
        mContext = context;
        this.mLayoutInflater =  LayoutInflater.from(mContext);
    }
    public void setListener(ComicView.OnScrollHelperListener listener){
        mListener = listener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * instantiateItem returns the page view itself, so identity is enough to match a view to its
     * key.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * The PagerAdapter default returns POSITION_UNCHANGED, so notifyDataSetChanged does not
     * rebuild pages that already exist.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View convertView = mLayoutInflater.inflate(R.layout.item_viewer_pager, container, false);

        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.image = (ComicView) convertView.findViewById(R.id.item_viewer_image);
        viewHolder.progressBar = (CircleProgressBar) convertView.findViewById(R.id.item_viewer_progress);
        convertView.setTag(viewHolder);
        // Each page gets its own wrapper that reads mListener at event time, so calling
        // setListener later still reaches pages created earlier. onReachBottom is not forwarded.
        viewHolder.image.setOnScrollHelperListener( new ComicView.OnScrollHelperListener(){

            @Override
            public void onScrollUp() {
                if(mListener!=null)
                    mListener.onScrollUp();
            }

            @Override
            public void onScrollDown() {
                if(mListener!=null)
                    mListener.onScrollDown();
            }

            @Override
            public void onReachBottom() {

            }

            @Override
            public void onClickView() {
                mListener.onClickView();
            }
        });
        Photos item = datas.get(position);
        // loadImage hands the bitmap to the listener instead of binding a view, which is why
        // onLoadingComplete sets it on the ComicView itself. The Integer.MAX_VALUE size with
        // ImageScaleType.NONE asks for no downscaling, and the result is cached on disk only, not
        // in memory.
        ImageLoader.getInstance().loadImage(item.imgURL, new ImageSize(Integer.MAX_VALUE,Integer.MAX_VALUE), new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(false).imageScaleType(ImageScaleType.NONE).build(), new SimpleImageLoadingListener(){

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                Toast.makeText(mContext,"下载图片出错,请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.image.setImageBitmap(loadedImage);
            }
        }, new ImageLoadingProgressListener() {
            // The max is reset to total on every update, so the bar always reads current out of
            // total bytes.
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                viewHolder.progressBar.setMax(total);
                viewHolder.progressBar.setProgress(current);
            }
        });
        container.addView(convertView,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return convertView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The tag set in instantiateItem gives back the holder. Clearing the scroll listener stops
        // the removed page's ComicView from forwarding further events through the wrapper.
        View contentView = (View)object;
        ViewHolder viewHolder = (ViewHolder) contentView.getTag();
        viewHolder.image.setOnScrollHelperListener(null);
        container.removeView(contentView);
    }


}
