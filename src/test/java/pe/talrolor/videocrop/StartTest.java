/*
 * Finds the launcher activity through the package manager rather than by class name, so the test
 * follows whatever the manifest names. It runs that activity on Robolectric's paused main looper
 * and checks that HomeScreen is started at 1000 ms after creation, not 1 ms earlier, and that the
 * splash then finishes. The started intent is then used to set up HomeScreen, whose two button
 * labels are printed and checked.
 */
package pe.talrolor.videocrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Start, and the README's start command: the launcher activity that the manifest names opens
 * HomeScreen after its 1000 ms splash; HomeScreen's buttons are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeScreenAfterSplash() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // The class is known only at run time, so it is loaded by name and narrowed to Activity;
        // only create runs here, so the time can be read between create and start.
        ActivityController<?> splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(android.app.Activity.class),
                launcher).create();
        // Delays posted during create count from this instant; e.g. created 100 and now 105 gives
        // idleFor(994), which leaves the clock at 1099, one ms short of the splash.
        long created = SystemClock.uptimeMillis();
        splash.start().resume().visible();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 999 - SystemClock.uptimeMillis()));
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());

        // This one ms reaches 1000 and runs the posted start of HomeScreen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // setup runs create, start, resume and visible on the intent the splash sent.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
        Button gallery = home.findViewById(R.id.btngallery);
        Button myVideo = home.findViewById(R.id.btnmyvideo);
        System.out.println("HomeScreen shows: [" + gallery.getText() + "] [" + myVideo.getText() + "]");
        assertEquals("Gallery", gallery.getText().toString());
        assertEquals("My Video", myVideo.getText().toString());
    }
}
