/*
 * Shows a swipeable pager of comic photos passed in the launching Intent, with a top title card, a
 * bottom card of like and collect buttons, and two pairs of previous/next arrows. The field
 * position tracks the page on screen. onPageSelected updates it and refreshes the title, button
 * states and arrow visibility, and every listener reads it to act on the current item. Like and
 * collect changes are written both into the shared mItems list and through ComicDao. A like is
 * also sent to the server, and the local like is undone if that call fails. Scrolling or tapping a
 * page shows or hides the cards.
 */
package com.welvitec.app.comic.ui.activty;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.entity.ComicDao;
import com.welvitec.app.comic.model.Photos;
import com.welvitec.app.comic.model.Wrapper;
import com.welvitec.app.comic.service.Api;
import com.welvitec.app.comic.service.ApiHelper;
import com.welvitec.app.comic.ui.adapter.ViewerAdapter;
import com.welvitec.app.comic.ui.widget.ComicView;
import com.welvitec.app.comic.util.DensityUtils;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import rx.Subscriber;

public class ViewerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener{

    ViewPager mViewPager;
    Toolbar mToolbar;
    LikeButton mLike;
    LikeButton mStar;
    View mCard;
    CardView mCardBottom;
    /**
     * mPrePage and mNextPage are looked up by findViewById, while mPreView and mNextView are
     * filled by the binder. Both pairs move one page back or forward.
     */
    ImageView mPrePage;
    ImageView mNextPage;
    @Bind(R.id.viewer_pre_page_2) ImageView mPreView;
    @Bind(R.id.viewer_next_page_2) ImageView mNextView;

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    ComicDao mComicDao;

    /**
     * Items from the Intent. Their is_point and is_collection flags are changed in place, so
     * swiping back to a page shows its updated state.
     */
    List<Photos> mItems;

    /**
     * Intended visibility of the cards. It is flipped as soon as an animation starts, not when it
     * ends.
     */
    private boolean mToolbarShown = true;
    /**
     * Index of the page on screen. Every click and like listener reads it rather than asking the
     * pager.
     */
    private int position;

    private ViewerAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        // Must run after setContentView so the binder can find the two arrow views in the inflated
        // layout.
        ButterKnife.bind(this);
        mComicDao = new ComicDao(getApplicationContext());
        mViewPager = (ViewPager) findViewById(R.id.viewer_pager);
        mToolbar = (Toolbar) findViewById(R.id.viewer_toolbar);
        mLike = (LikeButton) findViewById(R.id.like_button);
        mStar = (LikeButton) findViewById(R.id.star_button);
        mCard = findViewById(R.id.viewer_card);
        mCardBottom = (CardView) findViewById(R.id.viewer_card_bottom);
        mPrePage = (ImageView) findViewById(R.id.viewer_pre_page);
        mNextPage = (ImageView) findViewById(R.id.viewer_next_page);

        // Expects a "data" extra holding a non-empty list and a "position" inside it. A missing
        // list or an out-of-range index fails at mItems.get below.
        mItems = getIntent().getParcelableArrayListExtra("data");
        position = getIntent().getIntExtra("position", 0);
        adapter = new ViewerAdapter(mItems, this);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(position);
        mViewPager.setPageMargin(23);
        // The listener is added after setCurrentItem, so onPageSelected does not run for the
        // opening page. The lines below repeat its setup by hand, except marking the item read.
        mViewPager.addOnPageChangeListener(this);

        Photos photos = mItems.get(position);
        mLike.setLiked(photos.is_point);
        mLike.setEnabled(!photos.is_point);
        mStar.setLiked(photos.is_collection);

        // With three items, position 0 hides only the back arrow, position 2 hides only the
        // forward arrow, and position 1 leaves both shown.
        if(mItems.size() <= 1){
            mPreView.setVisibility(View.GONE);
            mNextView.setVisibility(View.GONE);
        }else{
            if(position == 0){
                mPreView.setVisibility(View.GONE);
            }else if(position == mItems.size() - 1){
                mNextView.setVisibility(View.GONE);
            }
        }

        // Falls back to a numbered title built from imgId when the item has no summary.
        if (TextUtils.isEmpty(photos.summary)) {
            mToolbar.setTitle("第" + photos.imgId + "号故事");
        } else {
            mToolbar.setTitle (photos.summary);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Liking sends the like to the server, saves it and disables the button, so a like cannot
        // be undone from this screen. unLiked only changes local state.
        mLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                like(mItems.get(position).imgId);
                mItems.get(position).is_point = true;
                mComicDao.updateLike(mItems.get(position).imgId, true);
                mLike.setEnabled(false);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                mItems.get(position).is_point = false;
                mComicDao.updateLike(mItems.get(position).imgId, false);
            }
        });

        // Collecting is stored locally only, with no server call.
        mStar.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                mItems.get(position).is_collection = true;
                mComicDao.updateCollection(mItems.get(position).imgId, true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                mItems.get(position).is_collection = false;
                mComicDao.updateCollection(mItems.get(position).imgId, false);
            }
        });

        // Scrolling a page up reveals the cards, scrolling down hides them, and a tap toggles them
        // based on mToolbarShown.
        adapter.setListener(new ComicView.OnScrollHelperListener() {
            @Override
            public void onScrollUp() {
                showToolbar();
            }

            @Override
            public void onScrollDown() {
                hideToolbar();
            }

            @Override
            public void onReachBottom() {
            }

            @Override
            public void onClickView() {
                if(mToolbarShown){
                    hideToolbar();
                }else{
                    showToolbar();
                }
            }
        });

        // The cards start visible and slide away one second after the screen opens.
        mCard.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideToolbar();
            }
        }, 1000);

        // Steps relative to position. ViewPager clamps an index of -1 or one past the end to the
        // nearest page, so at the ends these clicks leave the page as it is.
        mPrePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(position - 1);
            }
        });

        mNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(position + 1);
            }
        });

        mPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(position - 1);
            }
        });

        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(position + 1);
            }
        });


    }

    private void initAnimator(){

    }

    /**
     * Slides the title card up by its bottom coordinate so it ends fully above the top, slides the
     * bottom card down by its height plus dip2px of 16, and fades the bound arrows out. Each
     * animation starts from the view's current value, and animators added with play alone run
     * together.
     */
    private void hideToolbar(){
        AnimatorSet as = new AnimatorSet();
        Animator animatorTitle = ObjectAnimator.ofFloat(mCard, "translationY", mCard.getTranslationY(), -mCard.getBottom());
        Animator animatorTools = ObjectAnimator.ofFloat(mCardBottom, "translationY", mCardBottom.getTranslationY(), mCardBottom.getHeight()+DensityUtils.dip2px(getApplicationContext(), 16));
        Animator animatorNavPre = ObjectAnimator.ofFloat(mPreView, "alpha", mPreView.getAlpha(), 0);
        Animator animatorNavNext = ObjectAnimator.ofFloat(mNextView, "alpha", mNextView.getAlpha(), 0);
        as.play(animatorTitle);
        as.play(animatorTools);
        as.play(animatorNavPre);
        as.play(animatorNavNext);
        as.start();
        mToolbarShown = false;
    }

    /**
     * Returns the cards to zero translation and the arrows to full opacity. The bottom card always
     * starts from its fully hidden offset, while the other views start from where they are.
     */
    private void showToolbar(){
        AnimatorSet as = new AnimatorSet();
        Animator animator = ObjectAnimator.ofFloat(mCard, "translationY", mCard.getTranslationY(), 0);
        Animator animatorTools = ObjectAnimator.ofFloat(mCardBottom, "translationY", mCardBottom.getHeight()+DensityUtils.dip2px(getApplicationContext(), 16), 0);
        Animator animatorNavPre = ObjectAnimator.ofFloat(mPreView, "alpha", mPreView.getAlpha(), 1);
        Animator animatorNavNext = ObjectAnimator.ofFloat(mNextView, "alpha", mNextView.getAlpha(), 1);
        as.play(animator);
        as.play(animatorTools);
        as.play(animatorNavPre);
        as.play(animatorNavNext);
        as.start();
        mToolbarShown = true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        Photos photos = mItems.get(position);
        mComicDao.updateRead(photos.imgId, true);

        mStar.setLiked(photos.is_collection);
        mLike.setLiked(photos.is_point);
        mLike.setEnabled(!photos.is_point);
        if (TextUtils.isEmpty(photos.summary)) {
            mToolbar.setTitle("第" + photos.imgId + "号故事");
        } else {
            mToolbar.setTitle (photos.summary);
        }

        // A single item lands in the first branch, so both arrows end hidden. With five items,
        // position 4 shows only the back arrow.
        if(position == 0){
            mPreView.setVisibility(View.GONE);
            mNextView.setVisibility(mItems.size() > 1 ? View.VISIBLE : View.GONE);
        }else if(position == mItems.size()-1){
            mNextView.setVisibility(View.GONE);
            mPreView.setVisibility(View.VISIBLE);
        }else{
            mPreView.setVisibility(View.VISIBLE);
            mNextView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Copies position so that a failure arriving after the user has swiped reverts the item that
     * was liked, not the one now on screen. The error path resets the in-memory flag and the
     * stored like, but leaves the button as it is.
     */
    private void like(String id){
        final int likedPosition = position;
        ApiHelper.addFilter(Api.obtain().likeComic(id), this).subscribe(new Subscriber<Wrapper<Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mItems.get(likedPosition).is_point = false;
                mComicDao.updateLike(mItems.get(likedPosition).imgId, false);
            }

            @Override
            public void onNext(Wrapper<Object> objectWrapper) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause of this screen to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DAO opened in onCreate.
        mComicDao.close();
    }
}
