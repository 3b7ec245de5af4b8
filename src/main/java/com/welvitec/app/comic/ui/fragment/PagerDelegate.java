/*
 * Holds one PageStateLayout. onCreate must run first to build it from a context, setContentView
 * passes the content view, optionally with a parent, to its load, and get hands the layout to the
 * caller.
 */
package com.welvitec.app.comic.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import z.sye.space.library.PageStateLayout;

public class PagerDelegate {

    protected PageStateLayout mStateLayout;

    public void onCreate(Context context) {
        mStateLayout = new PageStateLayout(context);
    }

    public void setContentView(View view) {
        mStateLayout.load(view);
    }

    public void setContentView(ViewGroup parent, View view) {
        mStateLayout.load(parent, view);
    }

    public PageStateLayout get(){
        return mStateLayout;
    }
}
