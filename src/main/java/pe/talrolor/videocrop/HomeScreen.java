/*
 * Home screen that keeps the display on, loads native and banner ads through AdsHelper, and sets
 * up the navigation drawer and two entry buttons. Both buttons go through the same
 * storage-permission gate. Below Android M the app folder is created and the target screen opens
 * at once. From M on, the folder is created and the screen opened only if read permission is held.
 * Otherwise the system prompt appears, or the settings dialog once the stored "isPermissionCheck"
 * flag was set after a permanent denial. Back press shows an exit dialog that closes an open
 * drawer or ends the process.
 */
package pe.talrolor.videocrop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import pe.talrolor.videocrop.dialog.ExitDialog;
import pe.talrolor.videocrop.dialog.ExitDialogListener;
import pe.talrolor.videocrop.util.AdsHelper;

public class HomeScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate, so it holds the most recently created instance until that one is destroyed.
     */
    public static HomeScreen instance;
    /**
     * Built once in onCreate and reused; shown when the system prompt can no longer be shown, and
     * its button opens this app's settings page.
     */
    Dialog permissionDialog;
    /**
     * Both are assigned in initViews and hold the "isPermissionCheck" flag read by the button
     * handlers.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    Button btnMenu;
    DrawerLayout drawerLayout;
    View drawerView;
    boolean drawerOpen = false;
    Handler handler;
    /**
     * Runtime permissions start at API 23 (M); on older versions the manifest grants them at
     * install, so the buttons skip the check.
     */
    private int MIN_PERMISSION_SDK;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private View rootView;
    Button btnMyVideo, btnMyGallary;
    AdLoader adLoader;
    ExitDialog exitDialog;
    private static final int SETTINGS_REQUEST_CODE = 168;

    public HomeScreen() {
        // The no-argument Handler binds to the looper of the thread constructing the activity,
        // which is the main thread.
        this.handler = new Handler();
        this.MIN_PERMISSION_SDK = Build.VERSION_CODES.M;
    }

    void setupPermissionDialog() {
        permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        permissionDialog.setContentView(R.layout.permission_take_dialog);

        Button btnOkClose = permissionDialog.findViewById(R.id.btnOkClose);
        btnOkClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "package:" URI selects this app's own details page in system settings, where
                // the user can grant storage access by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, SETTINGS_REQUEST_CODE);

            }
        });

    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press rather than reused.
        exitDialog = new ExitDialog.Builder(HomeScreen.this)
                .setListener(new ExitDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // Positive click closes an open drawer instead of exiting; only with the
                        // drawer closed does it end the whole process through System.exit.
                        if (drawerLayout.isDrawerOpen(Gravity.START)) {
                            drawerLayout.closeDrawer(Gravity.START);
                        } else
                            System.exit(0);
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onNeutralClick() {
                    }
                }).build();
        exitDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the fields set in initViews.
        if (v == btnMenu) {
            if (drawerOpen == false) {
                drawerOpen = false;
                drawerLayout.openDrawer(drawerView);
            } else {
                drawerOpen = true;
                drawerLayout.closeDrawer(drawerView);
            }
        } else if (v == btnMyVideo) {
            // Below M no runtime check is needed, so the folder is made and MyCreationVideo opens,
            // finishing this screen.
            if (Build.VERSION.SDK_INT < MIN_PERMISSION_SDK) {
                createAppFolder();
                startActivity(new Intent(this, MyCreationVideo.class));
                finish();
            } else {
                if (hasStoragePermission()) {
                    createAppFolder();
                    startActivity(new Intent(this, MyCreationVideo.class));
                    finish();
                } else {
                    // Flag unset means the system prompt may still be shown; once
                    // onRequestPermissionsResult sets it after a permanent denial, only the
                    // settings dialog can help.
                    if (!prefs.getBoolean("isPermissionCheck", false)) {
                        requestStoragePermission();
                        Log.d("is permission check", "false");
                    } else {
                        Log.d("FirstDisplay", "first show");
                        permissionDialog.show();
                    }
                }
            }

        } else if (v == btnMyGallary) {

            // Same permission flow as btnMyVideo, but it opens SelectVideoActivity.
            if (Build.VERSION.SDK_INT < MIN_PERMISSION_SDK) {
                createAppFolder();
                startActivity(new Intent(this, SelectVideoActivity.class));
                finish();
            } else {

                if (hasStoragePermission()) {
                    createAppFolder();
                    startActivity(new Intent(this, SelectVideoActivity.class));
                    finish();
                } else {
                    if (!prefs.getBoolean("isPermissionCheck", false)) {
                        requestStoragePermission();
                        Log.d("is permission check", "false");
                    } else {
                        Log.d("FirstDisplay", "first show");
                        permissionDialog.show();
                    }
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The permission dialog must exist before any click can show it, and it uses its own
        // layout, so it does not depend on setContentView.
        instance = this;
        // Must run before any click can call permissionDialog.show(). The dialog uses its own
        // layout, so it does not depend on setContentView.
        setupPermissionDialog();
        setContentView(R.layout.activity_home_screen);
        // AdsHelper is initialised and prepared before canShowAds is asked whether ads may show.
        AdsHelper.init(getApplicationContext());
        AdsHelper.prepare();
        final View nativeContainerView = findViewById(R.id.ntv);
        // The view with id ntv must be a UnifiedNativeAdView in the layout, or this cast throws
        // ClassCastException.
        final UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) nativeContainerView;
        if (AdsHelper.canShowAds(this)) {
            // A native ad already held by AdsHelper is shown at once; otherwise a new one is
            // loaded with the unit id from R.string.NADS.
            if (AdsHelper.nativeAd!=null){
                AdsHelper.populateNativeAd(this, AdsHelper.nativeAd, nativeAdView);
                nativeContainerView.setVisibility(View.VISIBLE);
            }
            else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.NADS)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The container becomes visible only once an ad has actually loaded.
                        nativeContainerView.setVisibility(View.VISIBLE);
                        AdsHelper.populateNativeAd(HomeScreen.this, unifiedNativeAd, nativeAdView);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Requests a fresh native ad after the user closes the current one.
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            // Runs whether the native ad was cached or freshly requested.
            AdsHelper.loadAds(this);
        } else {
            nativeContainerView.setVisibility(View.GONE);
        }
        // The banner is loaded whatever canShowAds returned.
        loadBannerAd();

        // Must follow setContentView, since initViews looks up views and the drawer fragment from
        // that layout.
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so a newer instance created before this
        // one's onDestroy keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    void createAppFolder() {
        // The path is the external storage root plus "/Video Crop", kept in a static field of
        // AdsHelper.
        AdsHelper.appFolderPath = Environment.getExternalStorageDirectory() + "/Video Crop";

        File rootdir = new File(AdsHelper.appFolderPath);

        if (!rootdir.exists()) {
            // mkdir creates only this last directory; its parent is the storage root, which
            // already exists.
            rootdir.mkdir();
        }
    }

    private boolean hasStoragePermission() {
        // Only read access is checked, though requestStoragePermission asks for read and write
        // together.
        return (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermission() {
        // Both storage permissions are requested under PERMISSION_REQUEST_CODE, and the answer
        // arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Android delivers an empty grantResults array when the request is interrupted, and
            // then nothing is done.
            if (grantResults.length > 0) {
                // Only the first result, for READ_EXTERNAL_STORAGE, decides the outcome.
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (permissionGranted) {
                    // rootView is the last button assigned in initViews; Snackbar uses it only to
                    // find a parent to attach to.
                    Snackbar.make(rootView, "Permission Granted, Now you can Read External Storage.", Snackbar.LENGTH_LONG).show();
                    createAppFolder();
                } else {
                    Snackbar.make(rootView, "Permission Denied, You cannot Read External Storage", Snackbar.LENGTH_LONG).show();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // A true rationale means the user denied without choosing never to ask
                        // again, so an explanation is shown and OK re-requests. False after a
                        // denial means the prompt is suppressed, so the flag is stored and the
                        // settings dialog appears.
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showMessageDialog("You need to allow Read External Storage the permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        PERMISSION_REQUEST_CODE);
                                            }
                                        }
                                    });
                            return;
                        } else {

                            Log.d("Third Display", "Third show");
                            Snackbar.make(rootView, "Permission Denied, You cannot Read External Storage", Snackbar.LENGTH_LONG).show();
                            // commit writes synchronously, so the flag is saved before the dialog
                            // appears and later button clicks skip the system prompt.
                            edit.putBoolean("isPermissionCheck", true).commit();
                            permissionDialog.show();

                        }
                    }

                }
            }
        }
    }

    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp for the adaptive banner, for example 1080 px at density 2.75 gives
        // 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get the adaptive ad size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {

        LinearLayout adaptiveAdContainer = findViewById(R.id.adaptiveBanner);
        // The AdView is created in code so the adaptive size, computed at runtime, can be set
        // before loadAd, which requires a size.
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.bid));
        adaptiveAdContainer.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();


        mAdView.setAdSize(adSize);
        mAdView.loadAd(adRequest);
    }

    void initViews() {
        // prefs must be assigned here before any button click reads "isPermissionCheck".
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        edit = prefs.edit();
        drawerView = findViewById(R.id.fragment_navigation_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        ((FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer))
                .setupDrawer(R.id.fragment_navigation_drawer, drawerLayout, (Toolbar) findViewById(R.id.toolbar), this);
        btnMenu = findViewById(R.id.btnMenu);
        rootView = btnMenu;
        btnMenu.setOnClickListener(this);
        btnMyVideo = findViewById(R.id.btnmyvideo);
        // rootView is reassigned, so its final value is btnMyVideo, which anchors the permission
        // Snackbars.
        rootView = btnMyVideo;
        btnMyGallary = findViewById(R.id.btngallery);
        btnMyVideo.setOnClickListener(this);
        btnMyGallary.setOnClickListener(this);

    }
}
