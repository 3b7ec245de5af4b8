/*
 * Exercises the collection screen against the comic server that ComicTestBase starts. Each test
 * stars story ids in ComicDao, opens MainActivity, picks the collection entry from the drawer menu
 * and waits until an expected text is visible inside comic_state_layout. The cases are a filled
 * list whose first row opens ViewerActivity, the empty state with no stars, and the error state
 * when the server's port is closed.
 */
package com.welvitec.app.comic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balajiji.app.comic.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.welvitec.app.comic.entity.ComicDao;
import com.welvitec.app.comic.ui.activty.MainActivity;
import com.welvitec.app.comic.ui.activty.ViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CollectionTest extends ComicTestBase {

    private MainActivity openCollection(String... starred) {
        ComicDao dao = new ComicDao(RuntimeEnvironment.getApplication());
        for (String id : starred) {
            dao.updateCollection(id, true);
        }
        // Closed before the activity starts, so every star is written before anything in the
        // activity queries it.
        dao.close();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu()
                .performIdentifierAction(R.id.nav_collection, 0);
        // The fragment transaction commits asynchronously; idling the main looper makes the
        // collection fragment current before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Polls through ComicTestBase.await until findShownText sees the exact text, failing the test
     * once await's attempts run out.
     */
    private static void awaitShown(final MainActivity main, final String text) throws Exception {
        await(new Condition() {
            public boolean met() {
                return findShownText(main.findViewById(R.id.comic_state_layout), text);
            }
        });
    }

    private static boolean findShownText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so text inside a hidden state view
        // does not count.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The match is on the whole text, not a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findShownText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listsStarredStoriesAndOpensTheViewer() throws Exception {
        MainActivity main = openCollection("30010", "30001");
        RecyclerView list = ((UltimateRecyclerView) main.findViewById(R.id.main_comic_list)).mRecyclerView;
        awaitShown(main, "第1话 橘猫第一次出门");
        awaitShown(main, "第3话 掌柜的秘方");
        // Exactly two rows, one per starred id.
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
    }

    @Test
    public void showsTheEmptyStateWithNoStars() throws Exception {
        awaitShown(openCollection(), "收藏夹空空如也……");
    }

    @Test
    public void showsTheErrorStateWhenTheServerCannotBeReached() throws Exception {
        // Set after the base class's @Before has pointed the app at the server, so only this test
        // loses it.
        pointAtClosedPort();
        awaitShown(openCollection("30001"), "加载失败");
    }
}
