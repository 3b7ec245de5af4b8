/*
 * Hosts the app's main screen: a drawer whose navigation menu either swaps the explore or
 * collection fragment into main_content or launches the feedback or guide activity. On a fresh
 * start it shows the explore fragment and checks its menu item. After recreation, the fragment the
 * manager restored is kept. onClick, the OnNavigationClickListener callback, opens the drawer from
 * the start edge whatever toolbar is passed. Resume and pause are forwarded to the analytics
 * agent, so each visible period of the activity is reported.
 */
package com.welvitec.app.comic.ui.activty;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.ui.fragment.CollectionFragment;
import com.welvitec.app.comic.ui.fragment.ExploreFragment;
import com.welvitec.app.comic.ui.fragment.OnNavigationClickListener;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends AppCompatActivity implements OnNavigationClickListener {

    /**
     * Set in onCreate before the menu listener is installed, so the listener and onClick can rely
     * on it.
     */
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        NavigationView navigationView = (NavigationView) findViewById(R.id.main_navigation);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Closed before the item is handled, for every id including unmatched ones, so the
                // drawer never stays open after a tap.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // Returning true lets NavigationView show the item as checked. The two activity
                // entries return false, so the highlight stays on the fragment still shown.
                switch (item.getItemId()) {
                    case R.id.nav_explore:
                        // A new fragment instance is created on each tap, so tapping the current
                        // entry again rebuilds it from scratch.
                        showFragment(new ExploreFragment());
                        return true;
                    case R.id.nav_collection:
                        showFragment(new CollectionFragment());
                        return true;
                    case R.id.nav_feedback:
                        startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
                        return false;
                    case R.id.nav_guide:
                        // GuideTest expects this extra to keep the guide's pages shown and to make
                        // its enter button only close it.
                        startActivity(new Intent(MainActivity.this, GuideActivity.class).putExtra("view", true));
                        return false;
                }
                // Ids not handled above are ignored and left unchecked.
                return false;
            }
        });
        // Only on a fresh start. When the activity is recreated, the fragment manager has already
        // restored the previous fragment and the view its checked item, and replacing here would
        // discard them.
        if (savedInstanceState == null) {
            showFragment(new ExploreFragment());
            navigationView.setCheckedItem(R.id.nav_explore);
        }
    }

    /**
     * replace() removes whatever fragment sits in main_content before adding the new one. commit()
     * is applied later on the main looper, which is why the tests idle it before checking the
     * title, and it must run before the activity saves its state.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .commit();
    }

    @Override
    public void onClick(Toolbar toolbar) {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
