/*
 * Shows the photos of one comic album, passed in as the "data" extra, as a vertical list under a
 * collapsing toolbar whose backdrop is the album cover. loadDetailList fetches a page from the
 * API, appends its photos to mItems and calls loadState. loadState reads each photo's like, star
 * and read flags from the local ComicDao on a background thread and copies them onto the items on
 * the main thread before refreshing the adapter. Tapping a row opens ViewerActivity with the whole
 * list and marks that photo read. All subscriptions share one CompositeSubscription that is
 * cleared in onDestroy, where the DAO is also closed.
 */
package com.welvitec.app.comic.ui.activty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.balajiji.app.comic.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welvitec.app.comic.entity.ComicDao;
import com.welvitec.app.comic.entity.Trangle;
import com.welvitec.app.comic.model.Album;
import com.welvitec.app.comic.model.ComicAlbum;
import com.welvitec.app.comic.model.Photos;
import com.welvitec.app.comic.model.Wrapper;
import com.welvitec.app.comic.service.Api;
import com.welvitec.app.comic.service.ApiHelper;
import com.welvitec.app.comic.ui.adapter.DetailAdapter;
import com.welvitec.app.comic.ui.widget.DividerItemDecoration;
import com.welvitec.app.comic.util.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DetailActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Number of photos requested per page from the album API.
     */
    private static final int mPageSize = 10;
    RecyclerView recyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView mBackDrop;
    AppBarLayout appBarLayout;
    DetailAdapter mAdapter;
    /**
     * The single list behind the adapter; it is filled by loadDetailList, has its flags rewritten
     * by loadState, and is sent whole to ViewerActivity.
     */
    List<Photos> mItems = new ArrayList<>(2);
    private ComicAlbum mComicAlbum;
    /**
     * Page number for the next request; it starts at 1 and goes up by one after each response in
     * doOnNext.
     */
    private int mPage = 1;
    private ComicDao mComicDao;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        mComicDao = new ComicDao(getApplicationContext());
        // The caller must supply the album under "data": its name, ids and url are read below and
        // in loadDetailList, and a missing extra gives null here.
        mComicAlbum = getIntent().getParcelableExtra("data");
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mBackDrop = (ImageView) findViewById(R.id.backdrop);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleColor(Color.WHITE);
        toolbar.setTitle(mComicAlbum.name);
        toolbar.setTitleTextColor(Color.WHITE);
        recyclerView = (RecyclerView) findViewById(R.id.detail_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The subclass wraps the base view holder so each row opens the viewer on click.
        mAdapter = new DetailAdapter(this, mItems) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final ViewHolder holder = super.onCreateViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time, so the position stays correct
                        // after items move. The cast works because mItems is created as an
                        // ArrayList.
                        DetailActivity.this.startActivity(new Intent(DetailActivity.this, ViewerActivity.class)
                                .putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) mItems)
                                .putExtra("position", holder.getAdapterPosition()));
                        // Only the DAO row is changed here; the in-memory is_Read flag is
                        // refreshed from the DAO by loadState in onRestart, once the viewer
                        // returns.
                        mComicDao.updateRead(mItems.get(holder.getAdapterPosition()).imgId, true);
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
                return holder;
            }
        };
        recyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.detail_refresh);
        appBarLayout = (AppBarLayout) findViewById(R.id.detail_appbar);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh does not reload data; the spinner is just hidden after about
                // two seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1999);
            }
        });
        // Moves the refresh spinner's end position 72dp down so it appears below the app bar.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, DensityUtils.dip2px(this, 72));
        loadDetailList(mPage);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the app bar is fully expanded; swipe refresh is allowed only then,
        // so a downward drag while collapsed expands the toolbar instead of starting a refresh.
        if (verticalOffset == 0) {
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added here and removed in onPause, so the listener is registered only while the activity
        // is in the foreground.
        appBarLayout.addOnOffsetChangedListener(this);
        // Manual page tracking, needed because Comic disables automatic activity-duration
        // tracking.
        MobclickAgent.onPageStart("漫画列表");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        supportFinishAfterTransition();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back, for example from ViewerActivity, re-reads the stored flags so rows show any
        // read state changed there.
        loadState(mItems);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
        MobclickAgent.onPageEnd("漫画列表");
        MobclickAgent.onPause(this);
    }

    private void loadDetailList(final int page) {
        // Requests one page of the album by its mid and aid, with page size mPageSize and the
        // given page number; the observable is passed through ApiHelper.addFilter with this
        // activity.
        Observable<Wrapper<Album>> observable =
                ApiHelper.addFilter(Api.obtain().getAlbum(mComicAlbum.mid, mComicAlbum.aid, null, mPageSize, page), this);
        mSubscriptions.add(observable
                .doOnNext(new Action1<Wrapper<Album>>() {
                    @Override
                    public void call(Wrapper<Album> albumWrapper) {
                        // Each response reloads the album cover with Glide and sets it as the
                        // backdrop bitmap once it is ready.
                        Glide.with(DetailActivity.this).load(mComicAlbum.url).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                mBackDrop.setImageBitmap(bitmap);
                            }
                        });
                        mPage++;
                    }
                })
                .subscribe(new Subscriber<Wrapper<Album>>() {
                    @Override
                    public void onCompleted() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(Wrapper<Album> albumWrapper) {
                        // After the new photos are appended, the first element of the whole list
                        // is dropped. Example: an empty list plus a 10-photo response leaves 9
                        // items, the response's first photo omitted.
                        mItems.addAll(albumWrapper.response.photos);
                        if(mItems.size() > 0) {
                            mItems.remove(0);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Flags are merged only after the list has changed, so the DAO query
                        // covers the newly added photos.
                        loadState(mItems);
                    }
                }));
    }

    private void loadState(final List<Photos> items) {
        // A null or empty list returns at once with no database query.
        if(items ==null || items.size() == 0) return;
        // The DAO query runs on the computation scheduler because of subscribeOn; observeOn moves
        // doOnNext and the subscriber to the main thread, so mItems and the adapter are only
        // touched there.
        mSubscriptions.add(Observable
                .fromCallable(new Callable<Map<String, Trangle>>() {
                    @Override
                    public Map<String, Trangle> call() throws Exception {
                        // Ids are taken from the passed list, but the merge below walks mItems.
                        // Photos with no entry in the returned map keep their current flags.
                        String[] ids = new String[items.size()];
                        for(int i=0; i<items.size(); i++) {
                            ids[i] = items.get(i).imgId;
                        }
                        return mComicDao.queryAllState(ids);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .doOnNext(new Action1<Map<String, Trangle>>() {
                    @Override
                    public void call(Map<String, Trangle> map) {
                        for (Photos photos : mItems) {
                            Trangle trangle = map.get(photos.imgId);
                            if (trangle != null) {
                                photos.is_point = trangle.like;
                                photos.is_collection = trangle.star;
                                photos.is_Read = trangle.read;
                            }
                        }
                    }
                })
                .subscribe(new Action1<Map<String, Trangle>>() {
                    @Override
                    public void call(Map<String, Trangle> stringTrangleMap) {
                        mAdapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes pending requests so their callbacks no longer update this
        // activity's views; the DAO is closed afterwards.
        mSubscriptions.clear();
        mComicDao.close();
    }
}
