/*
 * Checks MainActivity's drawer. The toolbar's image button starts opening the drawer, and the
 * collection and explore entries switch the toolbar title between their fragments. The feedback
 * and guide entries start their activities, the guide with its view extra.
 */
package com.welvitec.app.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageButton;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.ui.activty.FeedbackActivity;
import com.welvitec.app.comic.ui.activty.GuideActivity;
import com.welvitec.app.comic.ui.activty.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ComicTestBase {

    @Test
    public void drawerSwitchesFragmentsAndOpensFeedbackAndGuide() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("发现", title(main));

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
        // A one-element array, so the anonymous listener can record the latest drawer state.
        final int[] state = {-1};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.main_toolbar);
        // Clicks every image button in the toolbar, which includes the navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // the drawer starts sliding open (Robolectric draws no frames to finish the slide)
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);

        Menu menu = ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu();
        menu.performIdentifierAction(R.id.nav_collection, 0);
        // Fragment commits are asynchronous, so the looper is idled before each title check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的收藏", title(main));
        menu.performIdentifierAction(R.id.nav_explore, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发现", title(main));

        menu.performIdentifierAction(R.id.nav_feedback, 0);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_guide, 0);
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // Defaults to false, so only an extra actually set to true passes.
        assertTrue(guide.getBooleanExtra("view", false));
    }

    private static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle().toString();
    }
}
