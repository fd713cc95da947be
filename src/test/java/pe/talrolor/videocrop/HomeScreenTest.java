/*
 * Drives HomeScreen through storage permissions, the navigation drawer, its link rows and the
 * back-key exit dialog, and checks the intents each action starts. Every interaction is followed
 * by idle, so posted and delayed main-looper work runs before the asserts. setUp and tearDown wrap
 * each test in TestSupport's exit trap, so that the yes button's exit shows up as
 * TestSupport.ExitCalled carrying its status.
 */
package pe.talrolor.videocrop;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Home: storage permission, the drawer and its rows, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Both storage permissions, in the order HomeScreen is expected to request them.
     */
    private static final String[] PERMS = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * A result in which both were refused, passed directly to onRequestPermissionsResult.
     */
    private static final int[] DENIED = {PERMISSION_DENIED, PERMISSION_DENIED};
    /**
     * The web store listing: the share text must end with it, and the rate row opens it when no
     * store app resolves.
     */
    private static final String LINK =
            "https://play.google.com/store/apps/details?id=pe.talrolor.videocrop&hl=en";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.trapExit();
    }

    @After
    public void tearDown() {
        TestSupport.releaseExit();
    }

    @Test
    public void grantedButtonsOpenTheirScreensAndMakeTheFolder() {
        // Granted before launch, so the buttons skip the request flow and start their screens.
        shadowOf(app).grantPermissions(PERMS);
        HomeScreen home = launch();
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Crop");
        click(home, R.id.btngallery);
        assertEquals(SelectVideoActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // delete succeeds only on an empty directory, so this shows that gallery made the folder
        // empty. Removing it lets the next click prove that My Videos creates it again.
        assertTrue(folder.isDirectory() && folder.delete());
        click(home, R.id.btnmyvideo);
        assertEquals(MyCreationVideo.class.getName(), next(home).getComponent().getClassName());
        assertTrue(folder.isDirectory());
    }

    @Test
    public void deniedAsksSystemThenExplainsAndAsksAgain() {
        HomeScreen home = launch();
        // Without granted permissions, the button requests them with code 1 and stays on the
        // screen.
        click(home, R.id.btngallery);
        assertFalse(home.isFinishing());
        PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, first.requestCode);
        assertArrayEquals(PERMS, first.requestedPermissions);

        // A rationale of true means the user may still be asked, so a denial shows the explanation
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        home.onRequestPermissionsResult(1, PERMS, DENIED);
        idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to allow Read External Storage the permissions", message(rationale));
        rationale.getButton(BUTTON_POSITIVE).performClick();
        idle();
        PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        // A new request object, rather than the first one again, proves that the positive button
        // asked a second time.
        assertNotSame(first, again);
        assertEquals(1, again.requestCode);
        assertArrayEquals(PERMS, again.requestedPermissions);
    }

    @Test
    public void deniedForGoodShowsSettingsDialogNowAndNextTime() {
        HomeScreen home = launch();
        // A rationale of false after a denial counts as denied for good, which leads to the
        // settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        home.onRequestPermissionsResult(1, PERMS, DENIED);
        idle();
        assertTrue(home.permissionDialog.isShowing());
        // The dialog's button opens this app's details page in system settings.
        click(home.permissionDialog.findViewById(R.id.btnOkClose));
        Intent settings = next(home);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:pe.talrolor.videocrop", settings.getDataString());

        // A fresh instance shows the settings dialog on the first tap and requests nothing. The
        // permanent denial is therefore remembered beyond the activity that received it.
        HomeScreen later = launch();
        click(later, R.id.btngallery);
        assertTrue(later.permissionDialog.isShowing());
        assertNull(shadowOf(later).getLastRequestedPermission());
    }

    @Test
    public void menuOpensDrawerAndFadesToolbar() {
        HomeScreen home = launch();
        View toolbar = home.findViewById(R.id.toolbar);
        // Opening the drawer halves the toolbar's alpha from fully opaque.
        assertEquals(1f, toolbar.getAlpha(), 0.001f);
        click(home, R.id.btnMenu);
        settleDrawer(home);
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(0.5f, toolbar.getAlpha(), 0.001f);
    }

    @Test
    public void drawerRowsOpenStoreShareDeveloperAndPrivacy() {
        HomeScreen home = launch();
        click(home, R.id.llRate);
        assertView("market://details?id=pe.talrolor.videocrop", next(home));
        // Share goes through a chooser whose wrapped ACTION_SEND intent carries plain text ending
        // with a space and the web listing.
        click(home, R.id.llSHARE);
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + LINK));
        // Only the scheme and path prefix of the developer page are pinned.
        click(home, R.id.llMore);
        assertTrue(next(home).getDataString().startsWith("market://developer?id="));
        click(home, R.id.llPrivacy);
        assertView("http://privacy.example/PrivacyPage.html", next(home));
    }

    @Test
    public void rateFallsBackToWebListingWithoutStoreApp() {
        HomeScreen home = launch();
        // With checkActivities on, startActivity fails for intents that no activity resolves. Only
        // the web listing gets a resolver, so the store intent fails and the rate row must fall
        // back to the listing.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), browser);
        click(home, R.id.llRate);
        assertView(LINK, next(home));
    }

    @Test
    public void exitYesWithDrawerOpenClosesDrawerOnly() {
        HomeScreen home = launch();
        // With the drawer open, yes only closes the drawer. The second settleDrawer lets the close
        // finish before the checks.
        click(home, R.id.btnMenu);
        settleDrawer(home);
        AlertDialog exit = back(home);
        click(exit.getButton(BUTTON_POSITIVE));
        settleDrawer(home);
        assertFalse(exit.isShowing());
        assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void exitYesWithDrawerClosedExitsWithZero() {
        AlertDialog exit = back(launch());
        try {
            click(exit.getButton(BUTTON_POSITIVE));
            // Reaching fail means the yes click returned normally instead of exiting.
            fail("no exit");
        } catch (TestSupport.ExitCalled e) {
            assertEquals(0, e.status);
        }
    }

    @Test
    public void exitNoAndCancelOnlyCloseTheDialog() {
        HomeScreen home = launch();
        // The same activity is used each round: back raises a fresh dialog, and neither no nor
        // cancel may finish the screen.
        for (int which : new int[] {BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
            AlertDialog exit = back(home);
            click(exit.getButton(which));
            assertFalse(exit.isShowing());
            assertFalse(home.isFinishing());
        }
    }

    private static HomeScreen launch() {
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    private static void idle() {
        // Advances the main looper clock by one second, so tasks posted with delays up to that
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Robolectric draws no frames: the drawer slides only on computeScroll (robolectric#5102). */
    private static void settleDrawer(HomeScreen home) {
        home.drawerLayout.computeScroll();
        idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void click(HomeScreen home, int id) {
        click(home.findViewById(id));
    }

    /**
     * Removes and returns the oldest started intent not yet read, so successive calls follow the
     * order of startActivity calls.
     */
    private static Intent next(HomeScreen home) {
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Back on the home screen must raise the exit dialog with its fixed message; the dialog is
     * returned so tests can click its buttons.
     */
    private static AlertDialog back(HomeScreen home) {
        home.onBackPressed();
        idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Do you want to exit?", message(exit));
        return exit;
    }
}
