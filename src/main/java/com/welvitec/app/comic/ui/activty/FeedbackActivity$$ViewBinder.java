/*
 * Binds FeedbackActivity's views by id into its fields via ButterKnife, and nulls those same
 * fields in unbind. Each view is required, so bind only works once the activity's layout is set.
 */
package com.welvitec.app.comic.ui.activty;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.balajiji.app.comic.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, with the field description in the message;
    // castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.feedback_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.feedback_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.feedback_submit, "field 'mSubmit'");
    target.mSubmit = finder.castView(view, R.id.feedback_submit, "field 'mSubmit'");
    view = finder.findRequiredView(source, R.id.feedback_type, "field 'mFeedbackType'");
    target.mFeedbackType = finder.castView(view, R.id.feedback_type, "field 'mFeedbackType'");
    view = finder.findRequiredView(source, R.id.feedback_content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.feedback_content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.feedback_contact_type, "field 'mContactType'");
    target.mContactType = finder.castView(view, R.id.feedback_contact_type, "field 'mContactType'");
    view = finder.findRequiredView(source, R.id.feedback_contact, "field 'mContact'");
    target.mContact = finder.castView(view, R.id.feedback_contact, "field 'mContact'");
  }

  /**
   * Dropping the references lets the views be released once the target no longer uses them.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mSubmit = null;
    target.mFeedbackType = null;
    target.mContent = null;
    target.mContactType = null;
    target.mContact = null;
  }
}
