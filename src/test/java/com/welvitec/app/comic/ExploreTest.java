/*
 * Starts MainActivity, whose explore fragment loads albums from the comic server, and checks
 * paging and navigation. It waits for a first page of 10 albums, then scrolls to the last row to
 * load more until 12 albums are listed. Finally it taps the first row and checks that
 * DetailActivity is started with that album.
 */
package com.welvitec.app.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.balajiji.app.comic.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.welvitec.app.comic.model.ComicAlbum;
import com.welvitec.app.comic.ui.activty.DetailActivity;
import com.welvitec.app.comic.ui.activty.MainActivity;
import com.welvitec.app.comic.ui.adapter.ComicAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExploreTest extends ComicTestBase {

    @Test
    public void listsAlbumsLoadsMoreUntilTotalAndOpensDetail() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final UltimateRecyclerView list = (UltimateRecyclerView) main.findViewById(R.id.main_comic_list);
        final RecyclerView.Adapter adapter = list.mRecyclerView.getAdapter();
        await(new Condition() {
            public boolean met() {
                // getAdapterItemCount counts albums only, so an extra load-more row does not
                // affect the check.
                return ((ComicAdapter) adapter).getAdapterItemCount() == 10;
            }
        });
        // The swipe refresh indicator must be off once the first page has arrived.
        assertFalse(list.mSwipeRefreshLayout.isRefreshing());

        // getItemCount can include the load-more row, so this scrolls past the last album to that
        // row.
        list.mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        await(new Condition() {
            public boolean met() {
                return ((ComicAdapter) adapter).getAdapterItemCount() == 12;
            }
        });
        assertTrue(((ComicAdapter) adapter).isLoadMoreChanged);
        list.mRecyclerView.scrollToPosition(0);
        // Idling lets the RecyclerView lay out after scrolling back, so a holder exists for
        // position 0.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder first = list.mRecyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("猫咪的日常", ((TextView) first.itemView.findViewById(R.id.comic_item_name)).getText());

        first.itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The album travels as a Parcelable data extra, and its aid identifies the tapped album.
        assertEquals("2001", ((ComicAlbum) detail.getParcelableExtra("data")).aid);
    }
}
