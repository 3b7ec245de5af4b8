/*
 * Binds the fragment's toolbar and comic list by view id. Lookup fails if either view is missing
 * from the source, and unbind nulls both fields so the fragment stops holding views.
 */
package com.welvitec.app.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.balajiji.app.comic.R;

public class ExploreFragment$$ViewBinder<T extends ExploreFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only labels the field in the failure message, so it should follow any
    // rename of mToolbar or mRecyclerView.
    view = finder.findRequiredView(source, R.id.main_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.main_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.main_comic_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.main_comic_list, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;
  }
}
