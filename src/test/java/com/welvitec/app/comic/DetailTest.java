/*
 * Runs DetailActivity for one album against the comic server and checks the story list it shows.
 * Story 30003 is marked read before launch. The test then waits for the list and the backdrop
 * image, checks the first row's title, colour and like count, taps it, and checks both the
 * ViewerActivity intent and that the tapped story became read. A lifecycle round trip then shows
 * the list picking up the new read state.
 */
package com.welvitec.app.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.entity.ComicDao;
import com.welvitec.app.comic.model.ComicAlbum;
import com.welvitec.app.comic.model.Photos;
import com.welvitec.app.comic.ui.activty.DetailActivity;
import com.welvitec.app.comic.ui.activty.ViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class DetailTest extends ComicTestBase {

    @Test
    public void showsTheAlbumsStoriesGreysReadOnesAndOpensTheViewer() throws Exception {
        ComicAlbum album = new ComicAlbum();
        album.name = "猫咪的日常";
        album.mid = "101";
        album.aid = "2001";
        // The cover url points at the same server, so the backdrop can load it.
        album.url = sServer.url() + "img/cover/101_2001.png";
        ComicDao dao = new ComicDao(RuntimeEnvironment.getApplication());
        // The DAO stays open to the end, where it checks that tapping marked 30002 read.
        dao.updateRead("30003", true);

        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("data", album)).setup();
        final DetailActivity detail = controller.get();
        assertEquals("猫咪的日常", ((Toolbar) detail.findViewById(R.id.detail_toolbar)).getTitle());
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.detail_list);
        // Waits for two asynchronous results at once: the second row greyed as read, and the
        // backdrop holding a drawable.
        await(new Condition() {
            public boolean met() {
                RecyclerView.ViewHolder read = list.findViewHolderForAdapterPosition(1);
                return read != null && name(read).getCurrentTextColor() == Color.GRAY
                        && ((ImageView) detail.findViewById(R.id.backdrop)).getDrawable() != null;
            }
        });
        // the album's first story is left out
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("第2话 阳台上的麻雀", name(first).getText().toString());
        // Unread stories keep black text, while read ones turn grey.
        assertEquals(Color.BLACK, name(first).getCurrentTextColor());
        assertEquals("4", ((TextView) first.itemView.findViewById(R.id.item_detail_like)).getText().toString());

        first.itemView.performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The position extra is the tapped row's index, and the data extra carries the stories,
        // whose first entry is the tapped 30002.
        assertEquals(0, viewer.getIntExtra("position", -1));
        ArrayList<Photos> stories = viewer.getParcelableArrayListExtra("data");
        assertEquals("30002", stories.get(0).imgId);
        // Tapping a story marks it read in the DAO by the time the viewer intent is seen.
        assertTrue(dao.queryAllState(new String[]{"30002"}).get("30002").read);
        dao.close();
        // back from the viewer, the story read there is grey
        controller.pause().stop().restart().start().resume();
        // Polled, because the list's refresh after resume is not checked as synchronous.
        await(new Condition() {
            public boolean met() {
                return name(list.findViewHolderForAdapterPosition(0)).getCurrentTextColor() == Color.GRAY;
            }
        });
    }

    private static TextView name(RecyclerView.ViewHolder holder) {
        return (TextView) holder.itemView.findViewById(R.id.detail_item_name);
    }
}
