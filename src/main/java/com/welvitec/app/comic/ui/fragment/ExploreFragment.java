/*
 * Shows a paged, pull-to-refresh list of comic albums and opens a detail screen when an item is
 * tapped. The host must implement OnNavigationClickListener, which receives the toolbar's
 * navigation clicks. After the views are bound, initComponents builds the list and adapter and
 * starts the first load, and initListener wires refresh, which restarts at page 1, and load-more,
 * which requests the next page. loadModelList fetches one page, sets the load-more state and the
 * next page number, then replaces or extends mComicAlbums, a list it shares with the adapter.
 * Every request joins one CompositeSubscription, which is cleared when the view is destroyed.
 */
package com.welvitec.app.comic.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.model.ComicAlbum;
import com.welvitec.app.comic.model.Wrapper;
import com.welvitec.app.comic.service.Api;
import com.welvitec.app.comic.service.ApiHelper;
import com.welvitec.app.comic.ui.activty.DetailActivity;
import com.welvitec.app.comic.ui.adapter.ComicAdapter;
import com.welvitec.app.comic.ui.widget.SpacesItemDecoration;
import com.welvitec.app.comic.util.DensityUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ExploreFragment extends Fragment {

    /**
     * Used both as the number of items requested and in the end-of-list test, total <= page * 10.
     */
    protected static final int mPageSize = 10;

    @Bind(R.id.main_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.main_comic_list)
    UltimateRecyclerView mRecyclerView;

    /**
     * The adapter holds this same list object, so it is only changed in place, and item clicks
     * index into it by adapter position.
     */
    protected List<ComicAlbum> mComicAlbums;
    protected ComicAdapter mAdapter;
    private OnNavigationClickListener mListener;
    /**
     * Page to request next: it starts at 1, loadModelList moves it past each page that answers,
     * and refresh resets it to 1.
     */
    protected int mPage = 1;
    /**
     * Collects every list request so onDestroyView can drop any still pending.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public ExploreFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without this interface fails at once with a RuntimeException, so
        // later toolbar clicks always have a listener to call.
        if (context instanceof OnNavigationClickListener) {
            mListener = (OnNavigationClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_comic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initComponents and initListener, because both use mToolbar and
        // mRecyclerView.
        ButterKnife.bind(this, view);
        initComponents();
        initListener();
    }


    private void initListener() {
        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, and the page 1 path clears the list before the new
                // results are added.
                mPage = 1;
                loadModelList(mPage);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // mPage already points past the last page loaded, so nothing needs to be
                // incremented here.
                loadModelList(mPage);
            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(mToolbar);
            }
        });
    }

    protected void loadModelList(final int page) {
        Api.SERVICE.setHost();
        Observable<Wrapper<ComicAlbum.Model>> observable = ApiHelper.addFilter(Api.obtain().comicList(mPageSize, page), getContext());
        mSubscriptions.add(observable.doOnNext(new Action1<Wrapper<ComicAlbum.Model>>() {
            @Override
            public void call(Wrapper<ComicAlbum.Model> modelWrapper) {
                // The server total decides whether more pages exist. With total 25, page 2 gives
                // 25 <= 20, which is false, so load-more stays on. Page 3 gives 25 <= 30, so
                // load-more is turned off and the refresh spinner stops.
                if (modelWrapper.response.total <= page * mPageSize) {
                    mRecyclerView.disableLoadmore();
                    // A single-page result empties the list here, and onNext then refills it if
                    // the page had data.
                    if (page == 1) {
                        mComicAlbums.clear();
                    }
                    mRecyclerView.setRefreshing(false);
                } else if (page == 1) {
                    mRecyclerView.reenableLoadmore();
                }
                // Advances for every response that arrives, even one whose data list later turns
                // out to be empty.
                mPage = page + 1;
            }
        }).map(new Func1<Wrapper<ComicAlbum.Model>, List<ComicAlbum>>() {
            @Override
            public List<ComicAlbum> call(Wrapper<ComicAlbum.Model> modelWrapper) {
                return modelWrapper.response.data;
            }
        }).filter(new Func1<List<ComicAlbum>, Boolean>() {
            @Override
            public Boolean call(List<ComicAlbum> comicAlbums) {
                // Null or empty pages stop here, so onNext and the adapter refresh run only when
                // albums arrived.
                return comicAlbums != null && comicAlbums.size() > 0;
            }
        }).subscribe(new Subscriber<List<ComicAlbum>>() {
            @Override
            public void onCompleted() {
                // Only the first-page load shows the refresh spinner, so only that load needs to
                // hide it when it completes.
                if (page == 1) {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.setRefreshing(false);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // On failure doOnNext never ran, so mPage is unchanged and the next load-more asks
                // for the same page again.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onNext(List<ComicAlbum> comicAlbums) {
                // Page 1 replaces the contents, and later pages append to them.
                if (page == 1) {
                    mComicAlbums.clear();
                }
                mComicAlbums.addAll(comicAlbums);
                mAdapter.notifyDataSetChanged();
            }
        }));
    }

    protected void initComponents() {
        mToolbar.setNavigationIcon(R.drawable.ic_action_menu);
        mToolbar.setTitle("发现");
        mRecyclerView.enableLoadmore();
        mRecyclerView.enableDefaultSwipeRefresh(true);
        mRecyclerView.mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Gives a 4dp gap below each item and above the first one, plus 2dp on the left and right,
        // converted to pixels for this screen.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtils.dip2px(getContext(), 4),
                DensityUtils.dip2px(getContext(), 2)));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(llm);
        mComicAlbums = new ArrayList<>();
        // The anonymous subclass adds a click listener to each view holder when it is created.
        mAdapter = new ComicAdapter(mComicAlbums){
            @Override
            public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent) {
                final SimpleAdapterViewHolder holder = super.onCreateViewHolder(parent);
                //响应短暂的点击事件
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, so it matches the item
                        // bound at that moment rather than the one present when the holder was
                        // created.
                        ComicAlbum comicAlbum = ExploreFragment.this.mComicAlbums.get(holder.getAdapterPosition());
                        // 以封面共享元素转场打开详情页
                        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(ExploreFragment.this.getActivity(), holder.cover, "cover");
                        // Passes the album as the "data" extra and animates the cover view into
                        // the detail screen as the shared element named "cover".
                        ActivityCompat.startActivity(ExploreFragment.this.getActivity(), new Intent(ExploreFragment.this.getContext(), DetailActivity.class)
                                .putExtra("data", comicAlbum), optionsCompat.toBundle());
                    }
                });
                return holder;
            }
        };
        // This loading layout is shown as the footer while the next page is loading.
        View view = getLayoutInflater(null).inflate(R.layout.layou_loading, null);
        mAdapter.setCustomLoadMoreView(view);
        mRecyclerView.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        // Posted to the view's queue so the spinner and the first load start after this setup has
        // finished.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setRefreshing(true);
                loadModelList(mPage);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: it starts in onResume and ends in onPause under the same page
        // name.
        MobclickAgent.onPageStart("发现");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发现");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() unsubscribes pending requests, so their callbacks no longer touch the views
        // being torn down, and it leaves the container usable if the view is created again.
        mSubscriptions.clear();
    }

}
