/*
 * Host callback that receives the fragment's toolbar navigation clicks.
 */
package com.welvitec.app.comic.ui.fragment;

import android.support.v7.widget.Toolbar;

public interface OnNavigationClickListener {
    void onClick(Toolbar toolbar);
}
