/*
 * Spaces list items: each item gets spaceMargin on the left and right and space below, and the
 * item at layout position 0 also gets space above, so gaps between items are one space rather than
 * two.
 */
package com.welvitec.app.comic.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private  int spaceMargin;
    public SpacesItemDecoration(int space,int spaceMargin){
        this.space=space;
        this.spaceMargin=spaceMargin;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spaceMargin;
        outRect.right=spaceMargin;
        outRect.bottom = space;

        if(parent.getChildLayoutPosition(view)==0){
            outRect.top =space;
        }
    }
}
