/*
 * Shows a four-page intro pager with a circle indicator, unless the "guide" preference is already
 * set and the activity was not opened with the "view" extra, in which case it goes straight to
 * MainActivity. The last page's enter button sets the preference and, on first launch, opens
 * MainActivity; either way the guide finishes. With "view" true the guide can be watched again
 * without starting a second MainActivity.
 */
package com.welvitec.app.comic.ui.activty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balajiji.app.comic.R;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity extends AppCompatActivity {
    @Bind(R.id.guide_pager)
    ViewPager mViewPager;
    private GuideAdapter mGuideAdapter;
    @Bind(R.id.guide_indicator)
    CircleIndicator mIndicator;
    /**
     * One pager page per drawable; getCount is this array's length, so adding an image adds a
     * page.
     */
    private int[] mGuideBg = {R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3, R.drawable.intro_4};
    /**
     * True when opened only to re-view the guide; then the enter button just finishes instead of
     * launching MainActivity.
     */
    private boolean mView = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = getIntent().getBooleanExtra("view", false);
        // getPreferences uses this activity's own private preferences file; the flag is written by
        // the enter button at the last page.
        if(!mView && getPreferences(MODE_PRIVATE).getBoolean("guide", false)) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing keeps the guide out of the back stack, so Back from MainActivity does not
            // return here.
            finish();
        } else {
            setContentView(R.layout.activity_guide);
            ButterKnife.bind(this);
            mGuideAdapter = new GuideAdapter();
            mViewPager.setAdapter(mGuideAdapter);
            mIndicator.setViewPager(mViewPager);
        }
    }

    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mGuideBg.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; addView below attaches it to the pager container.
            View view = getLayoutInflater().inflate(R.layout.guide_item_page, null, false);
            ImageView bg = (ImageView) view.findViewById(R.id.item_guide_bg);
            bg.setImageResource(mGuideBg[position]);
            // Only the last page, index getCount()-1 (3 with four images), shows the enter button;
            // the others hide it.
            if (position == getCount()-1) {
                view.findViewById(R.id.item_guide_enter).setVisibility(View.VISIBLE);
                view.findViewById(R.id.item_guide_enter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit writes synchronously, so the flag is saved before the activity
                        // leaves.
                        getPreferences(MODE_PRIVATE).edit().putBoolean("guide", true).commit();
                        if(!mView) {
                            startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        }
                        finish();
                    }
                });
            }   else {
                view.findViewById(R.id.item_guide_enter).setVisibility(View.GONE);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem added, so pages the pager discards do not
            // build up in the container.
            container.removeView((View) object);
        }
    }
}
