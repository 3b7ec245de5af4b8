/*
 * ButterKnife calls this binder from ViewerActivity's bind. It fills the two arrow image fields by
 * id, casting each view, and clears them again on unbind.
 */
package com.welvitec.app.comic.ui.activty;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.balajiji.app.comic.R;

public class ViewerActivity$$ViewBinder<T extends ViewerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no view with this id, and the quoted text names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.viewer_pre_page_2, "field 'mPreView'");
    target.mPreView = finder.castView(view, R.id.viewer_pre_page_2, "field 'mPreView'");
    view = finder.findRequiredView(source, R.id.viewer_next_page_2, "field 'mNextView'");
    target.mNextView = finder.castView(view, R.id.viewer_next_page_2, "field 'mNextView'");
  }

  @Override
  public void unbind(T target) {
    target.mPreView = null;
    target.mNextView = null;
  }
}
