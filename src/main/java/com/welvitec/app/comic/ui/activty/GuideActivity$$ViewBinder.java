/*
 * Binds GuideActivity's pager and page indicator by id into its fields via ButterKnife, and clears
 * both references in unbind. Either view missing from the layout makes bind throw.
 */
package com.welvitec.app.comic.ui.activty;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.balajiji.app.comic.R;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.guide_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.guide_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.guide_indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.guide_indicator, "field 'mIndicator'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mIndicator = null;
  }
}
