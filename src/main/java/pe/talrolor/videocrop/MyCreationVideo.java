/*
 * Lists the videos stored in the "Video Crop" media folder as a grid, with a native ad and an
 * adaptive banner around them. onCreate sets up the native ad first. When AdsHelper allows ads, a
 * native ad already held in AdsHelper.nativeAd is shown at once; otherwise an AdLoader fetches one
 * and fills the view in its callback. It then adds the banner, wires the back button and grid in
 * setupViews, and fills videoList through loadVideoList before building the adapter over that
 * list. Back, by key or button, starts HomeScreen and closes this screen.
 */
package pe.talrolor.videocrop;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

import pe.talrolor.videocrop.adapter.VideoGridAdapter;
import pe.talrolor.videocrop.model.Video;
import pe.talrolor.videocrop.util.AdsHelper;

public class MyCreationVideo extends AppCompatActivity implements  View.OnClickListener {

    /**
     * Kept as a field so the onAdClosed callback can reuse the same loader for the next request.
     * It stays null when a native ad was already held or ads are off.
     */
    AdLoader adLoader;

    /**
     * Converts the screen width from pixels to density-independent units, which the anchored
     * adaptive banner size expects. For example, 1080 px at density 2.75 gives 392.7, which the
     * int cast cuts to 392.
     */
    @SuppressWarnings("deprecation")
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        // The banner view is created in code and added to the adaptiveBanner layout. Its unit id
        // comes from the bid string resource.
        LinearLayout adContainer = findViewById(R.id.adaptiveBanner);
        AdView adaptiveBanner = new AdView(this);
        adaptiveBanner.setAdUnitId(getString(R.string.bid));
        adContainer.addView(adaptiveBanner);

        AdRequest adRequest =
                new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // The size is set before loadAd, because an AdView needs a size before it can request an
        // ad.
        adaptiveBanner.setAdSize(adSize);
        adaptiveBanner.loadAd(adRequest);
    }

    RecyclerView recyclerView;
    /**
     * Created in onCreate before loadVideoList appends to it. The same list instance is handed to
     * the adapter.
     */
    ArrayList<Video> videoList;
    Button backButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, HomeScreen.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation_video);

        videoList = new ArrayList<Video>();
        // AdsHelper gets the application context, and init and prepare both run before
        // AdsHelper.nativeAd is read below.
        AdsHelper.init(this.getApplicationContext());
        AdsHelper.prepare();

        final View adContainer = findViewById(R.id.ntv);
        // The ntv view is cast to UnifiedNativeAdView, so the layout must declare it with that
        // type or the cast throws ClassCastException.
        final UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView)adContainer;

        if (AdsHelper.canShowAds(this))
        {
            UnifiedNativeAd mNativeAd = AdsHelper.nativeAd;
            if(mNativeAd!=null)
            {
                AdsHelper.populateNativeAd(MyCreationVideo.this, mNativeAd, nativeAdView);
                adContainer.setVisibility(View.VISIBLE);
            }
            else{

                // No native ad is held yet, so one is requested with the NADS unit id. The
                // container becomes visible only when the callback delivers an ad.
                adLoader = new AdLoader.Builder(MyCreationVideo.this, getResources().getString(R.string.NADS))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // Show the ad.
                                adContainer.setVisibility(View.VISIBLE);
                                AdsHelper.populateNativeAd(MyCreationVideo.this, unifiedNativeAd, nativeAdView);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // Once the user closes the ad, a fresh request goes through the
                                // same loader. adLoader is already assigned by then, because
                                // build() returns before any callback fires.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        }).build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }
            // Runs in both native branches, after this screen's own native ad has been handled.
            AdsHelper.loadAds(this);
        }else{
            // With ads off, the native ad space is removed from the layout. The banner below is
            // still loaded.
            adContainer.setVisibility(View.GONE);
        }

        loadBannerAd();

        // setupViews must run before setAdapter because it assigns recyclerView. loadVideoList
        // fills videoList synchronously, so the adapter starts with the complete list.
        setupViews();
        loadVideoList();

        VideoGridAdapter adapter = new VideoGridAdapter(MyCreationVideo.this, videoList);

        recyclerView.setAdapter(adapter);
    }

    void setupViews(){
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager
                = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_span));
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Queries the external video collection for all columns of rows whose bucket display name is
     * exactly "Video Crop", newest first by DATE_ADDED. The name is passed as a selection
     * argument, not spliced into the SQL. The caller owns the returned cursor and must close it.
     */
    protected Cursor queryFolderVideos() {

        String bucket = "Video Crop";

        String bucketOrderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";

        String bucketWhere = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? ";

        ContentResolver cr = getContentResolver();
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] bucketArgs = new String[] { bucket };
        Cursor shots = cr.query(collection, null, bucketWhere, bucketArgs, bucketOrderBy);

        return shots;
    }

    void loadVideoList() {
        String id;
        String path;
        Cursor cursor = queryFolderVideos();
        Video video;
        // Rows are read only when the query returned at least one row. The videos are appended in
        // query order, newest first.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                // Each row yields its id, file path from DATA, duration and title.
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent
                // instead of returning -1.
                id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                long videoLength = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                String videoTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                video = new Video(id, path, videoLength, videoTitle);
                videoList.add(video);
            }

            Log.d("Video Count", "" + videoList.size());
            Log.d("folder Count", "" + cursor.getCount());
        }
        // Closed whether or not the query had rows.
        cursor.close();
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, so only the btnBack instance found in setupViews triggers the back
        // path.
        if (v == backButton) {
            onBackPressed();
        }
    }

}
