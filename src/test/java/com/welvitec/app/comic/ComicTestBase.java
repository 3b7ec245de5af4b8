package com.welvitec.app.comic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.ui.activty.GuideActivity;

import com.welvitec.app.comic.server.ComicServer;
import com.welvitec.app.comic.service.Api;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Starts the stand-in comic server on this machine once and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ComicTestBase {
    /**
     * Static, so one server is started once and shared by every test class in the JVM.
     */
    protected static ComicServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        if (sServer == null) {
            sServer = new ComicServer(new File("stubs/server/catalogue.txt"));
            // Port 0 lets the system choose a free port; url() reports the address actually used.
            sServer.start(0);
        }
    }

    /**
     * Re-pointed before each test because pointAtClosedPort changes the process-wide host setting.
     */
    @Before
    public void pointAtServer() {
        pointAt(sServer.url());
    }

    /** Points the app's host setting at a port of this machine where nothing listens. */
    protected static void pointAtClosedPort() throws Exception {
        // Binding port 0 on loopback and closing it at once yields a port that was just free.
        // Connections to it are then refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        pointAt("http://127.0.0.1:" + socket.getLocalPort() + "/");
    }

    private static void pointAt(String host) {
        // The property is set before setHost is called.
        System.setProperty(Api.HOST_PROPERTY, host);
        Api.SERVICE.setHost();
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds (answers come from the server's threads). */
    protected static void await(Condition condition) throws Exception {
        // Up to 500 rounds with 20 ms sleeps, about 10 s plus idle time, then the test fails.
        for (int i = 0; i < 500; i++) {
            // In PAUSED mode, work posted to the main thread only runs when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Pages to the guide's last page and taps its enter button. */
    protected static void enterGuide(GuideActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        // Jumps without animation; idling lets the pager lay out the last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Searches every page the pager has created and clicks only enter buttons that are
        // visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View enter = pager.getChildAt(i).findViewById(R.id.item_guide_enter);
            if (enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
    }
}
