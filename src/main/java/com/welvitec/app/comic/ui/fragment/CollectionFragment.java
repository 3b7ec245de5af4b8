/*
 * Fragment listing the user's collected comics one page at a time. A page of IDs comes from the
 * local ComicDao, is joined into a comma list and fetched through Api in one request. The results
 * are appended to mItems, which DetailAdapter shows. loadState then copies the locally stored
 * like, collection and read flags onto those items and refreshes the list. mPage holds the next
 * page: pull-to-refresh resets it to 1 and load-more reuses it. Every subscription goes into
 * mSubscriptions, which onDestroyView clears before closing the DAO.
 */
package com.welvitec.app.comic.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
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
import com.welvitec.app.comic.entity.ComicDao;
import com.welvitec.app.comic.entity.Trangle;
import com.welvitec.app.comic.model.Images;
import com.welvitec.app.comic.model.Photos;
import com.welvitec.app.comic.model.Wrapper;
import com.welvitec.app.comic.service.Api;
import com.welvitec.app.comic.ui.activty.ViewerActivity;
import com.welvitec.app.comic.ui.adapter.DetailAdapter;
import com.welvitec.app.comic.ui.widget.DividerItemDecoration;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import z.sye.space.library.PageStateLayout;

public class CollectionFragment extends Fragment {

    @Bind(R.id.main_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.main_comic_list)
    UltimateRecyclerView mRecyclerView;
    @Bind(R.id.comic_state_layout)
    PageStateLayout mLayout;

    /**
     * The same list object is shown by mAdapter and passed to ViewerActivity. It is only mutated
     * in place and then followed by a notify call.
     */
    protected List<Photos> mItems;
    protected DetailAdapter mAdapter;

    /**
     * Only onNext advances it, so an empty, filtered or failed load leaves the next request on the
     * same page.
     */
    protected int mPage = 1;//下一次要加载的页码，从第1页开始
    protected static final int mPageSize = 10;//默认每页显示10条数据
    private ComicDao mComicDao;
    /**
     * clear() unsubscribes everything but keeps the composite usable, so later loads can still be
     * added.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    private OnNavigationClickListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mComicDao = new ComicDao(context);
        // The host activity must implement OnNavigationClickListener; any other host makes
        // attachment throw a RuntimeException.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_comic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because everything below uses the bound fields.
        ButterKnife.bind(this,view);
        PageStateLayout.Builder.setEmptyImage(R.drawable.ic_menu_folder_special);
        PageStateLayout.Builder.setEmptyPromt("收藏夹空空如也……");
        mLayout.onLoading();
        initComponents();
        initListener();
    }

    private void initListener() {
        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onNext clear the old items before adding the fresh
                // first page.
                mPage = 1;
                loadModelList(mPage);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // mPage was already advanced by the last successful onNext, so this asks for the
                // following page.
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

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads local flags for every current item, so changes made while viewing show on
        // return. Before the first load mItems is empty and this does nothing.
        loadState(mItems);
        MobclickAgent.onPageStart("我的收藏");
    }

    protected void initComponents() {
        mToolbar.setNavigationIcon(R.drawable.ic_action_menu);
        mToolbar.setTitle("我的收藏");
        mRecyclerView.enableLoadmore();
        mRecyclerView.enableDefaultSwipeRefresh(true);
        mRecyclerView.mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), 1));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(llm);
        mItems = new ArrayList<>();
        // The click handler reads getAdapterPosition at click time rather than at bind time. The
        // cast works because mItems was created as an ArrayList just above.
        mAdapter = new DetailAdapter(getContext(), mItems) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final ViewHolder holder = super.onCreateViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), ViewerActivity.class).putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) mItems).putExtra("position", holder.getAdapterPosition()));
                    }
                });
                return holder;
            }
        };
        mRecyclerView.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        // Posted so the refresh spinner and first load start only after the view has been laid
        // out.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setRefreshing(true);
                loadModelList(mPage);
            }
        });
    }

    protected void loadModelList(final int page) {
        // The DAO query runs on the io scheduler. An empty page ends the chain with no onNext, so
        // only onCompleted runs. The filter posts its UI work because it runs off the main thread.
        mSubscriptions.add(Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return mComicDao.queryAllCollection(page, mPageSize);
            }
        }).filter(new Func1<List<String>, Boolean>() {
            @Override
            public Boolean call(List<String> strings) {
                boolean hasData = strings.size() > 0;
                if (!hasData) {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 收藏列表的适配器不是 UltimateViewAdapter，disableLoadmore() 会空指针，直接移除加载更多的监听
                            mRecyclerView.mRecyclerView.clearOnScrollListeners();
                            // Only an empty first page means the collection is empty; an empty
                            // later page just ends paging.
                            if (page == 1) {
                                mItems.clear();
                                mAdapter.notifyDataSetChanged();
                                mLayout.onEmpty();
                            }
                        }
                    });
                }
                return hasData;
            }
        })
                .map(new Func1<List<String>, String>() {
                    @Override
                    public String call(List<String> strings) {
                        // Joins the IDs, for example ["3","7","9"] becomes "3,7,9". Dropping the
                        // last char removes the trailing comma, which is safe because the filter
                        // above passes only non-empty lists.
                        StringBuffer sb = new StringBuffer();
                        for (String id : strings) {
                            sb.append(id).append(",");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        return sb.toString();
                    }
                })
                .flatMap(new Func1<String, Observable<Wrapper<Images>>>() {
                    @Override
                    public Observable<Wrapper<Images>> call(String s) {
                        return Api.obtain().getCmicsByIds(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).filter(new Func1<Wrapper<Images>, Boolean>() {
            @Override
            public Boolean call(Wrapper<Images> imagesWrapper) {
                return imagesWrapper.err_code >= 0;
            }
        }).subscribe(new Subscriber<Wrapper<Images>>() {
            @Override
            public void onCompleted() {
                // Only the page-1 load started the refresh spinner, so only it stops it here. It
                // also shows the empty state if nothing was added.
                if (page == 1) {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.setRefreshing(false);
                        }
                    });
                    if (mItems.size() == 0) {
                        mLayout.onEmpty();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mLayout.onError();
                        mRecyclerView.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onNext(Wrapper<Images> imagesWrapper) {
                // Loading page 1 sets mPage to 2 for the next load-more. On page 1,
                // reenableLoadmore restores load-more in case an earlier empty page removed its
                // scroll listeners, and the clear makes a refresh replace the list.
                mPage = page + 1;
                if (page == 1) {
                    mRecyclerView.reenableLoadmore();
                    mItems.clear();
                }
                mLayout.onSucceed();
                mItems.addAll(imagesWrapper.response.imgs);
                // Flags are looked up only for the IDs just fetched.
                loadState(imagesWrapper.response.imgs);
            }
        }));
    }

    private void loadState(final List<Photos> items) {
        // A null or empty list does nothing, which covers the first onResume.
        if (items != null && items.size() != 0) {
            mSubscriptions.add(Observable.fromCallable(new Callable<Map<String, Trangle>>() {
                @Override
                public Map<String, Trangle> call() throws Exception {
                    String[] ids = new String[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        ids[i] = items.get(i).imgId;
                    }
                    // The database lookup runs on the computation scheduler, and the map comes
                    // back keyed by imgId.
                    return mComicDao.queryAllState(ids);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).doOnNext(new Action1<Map<String, Trangle>>() {
                @Override
                public void call(Map<String, Trangle> stringTrangleMap) {
                    // Walks all of mItems, but only items whose imgId is in the map are updated;
                    // the rest keep their flags. is_point and is_Read drive the like count and
                    // title colour in DetailAdapter.
                    for (Photos photos : mItems) {
                        Trangle trangle = stringTrangleMap.get(photos.imgId);
                        if (trangle != null) {
                            photos.is_point = trangle.like;
                            photos.is_collection = trangle.star;
                            photos.is_Read = trangle.read;
                        }
                    }
                }
            }).subscribe(new Action1<Map<String, Trangle>>() {
                @Override
                public void call(Map<String, Trangle> stringTrangleMap) {
                    // Refreshes the whole list, because any row may have changed.
                    mAdapter.notifyDataSetChanged();
                }
            }));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的收藏");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subscriptions are cleared before the DAO is closed, so no pending load keeps using it.
        mSubscriptions.clear();
        mComicDao.close();
    }
}
