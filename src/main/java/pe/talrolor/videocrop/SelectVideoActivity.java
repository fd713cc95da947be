/*
 * Builds the album picker: it finds the folders (buckets) that hold external videos, loads each
 * folder's videos, and shows the folders in a grid through VideoAlbumAdapter. onCreate runs the
 * same native-ad and banner setup as the other screens, then calls loadFolderList, which fills
 * folderList before the adapter is created over it. loadFolderList runs one query for the bucket
 * list and then one more query per named bucket, all on the main thread. The work therefore grows
 * with the number of folders. Back starts HomeScreen and closes this screen.
 */
package pe.talrolor.videocrop;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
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

import pe.talrolor.videocrop.adapter.VideoAlbumAdapter;
import pe.talrolor.videocrop.model.Album;
import pe.talrolor.videocrop.model.Video;
import pe.talrolor.videocrop.util.AdsHelper;

public class SelectVideoActivity extends AppCompatActivity implements View.OnClickListener {

    AdLoader adLoader;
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
        LinearLayout adContainer = findViewById(R.id.adaptiveBanner);
        AdView adaptiveBanner = new AdView(this);
        adaptiveBanner.setAdUnitId(getString(R.string.bid));
        adContainer.addView(adaptiveBanner);

        AdRequest adRequest =
                new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adaptiveBanner.setAdSize(adSize);
        adaptiveBanner.loadAd(adRequest);
    }

    /**
     * Filled by loadFolderList with one Album per named bucket. The adapter receives this same
     * list.
     */
    ArrayList<Album> folderList;
    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);

        AdsHelper.init(this.getApplicationContext());
        AdsHelper.prepare();

        final View adContainer = findViewById(R.id.ntv);
        // The cast requires the ntv view to be declared as UnifiedNativeAdView in
        // activity_select_video.
        final UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView)adContainer;

        if (AdsHelper.canShowAds(this))
        {
            UnifiedNativeAd mNativeAd = AdsHelper.nativeAd;
            if(mNativeAd!=null)
            {
                AdsHelper.populateNativeAd(SelectVideoActivity.this, mNativeAd, nativeAdView);
                adContainer.setVisibility(View.VISIBLE);
            }
            else{

                // Used only when AdsHelper holds no native ad. The container is shown once the
                // loader's callback supplies one.
                adLoader = new AdLoader.Builder(SelectVideoActivity.this, getResources().getString(R.string.NADS))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // Show the ad.
                                adContainer.setVisibility(View.VISIBLE);
                                AdsHelper.populateNativeAd(SelectVideoActivity.this, unifiedNativeAd, nativeAdView);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // Each time the ad is closed, another request goes through the
                                // same loader.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        }).build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }
            AdsHelper.loadAds(this);
        }else{
            // With ads off, only the native ad space is hidden; the banner is still requested
            // below.
            adContainer.setVisibility(View.GONE);
        }

        loadBannerAd();
        // Must exist before loadFolderList appends to it.
        folderList = new ArrayList<Album>();
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        loadFolderList();
        VideoAlbumAdapter videoAlbumAdapter = new VideoAlbumAdapter(this, folderList);
        GridLayoutManager gridLayoutManager
                = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_span));
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is given the same GridLayoutManager that lays out the RecyclerView.
        videoAlbumAdapter.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(videoAlbumAdapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();
    }


    protected Cursor queryExternalFolders() {
        // The "Distinct " prefix on the first projection column makes the provider's SELECT return
        // each bucket id and name pair once instead of once per video.
        String[] PROJECTION_BUCKET = {"Distinct " + MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

        ContentResolver cr = getContentResolver();
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor shots = cr.query(collection, PROJECTION_BUCKET, null, null, null);

        return shots;
    }


    /**
     * Same bucket query as queryExternalFolders, run against the internal video collection.
     */
    protected Cursor queryInternalFolders() {
        String[] PROJECTION_BUCKET = {"Distinct " + MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

        ContentResolver cr = getContentResolver();
        Uri collection = MediaStore.Video.Media.INTERNAL_CONTENT_URI;

        Cursor shots = cr.query(collection, PROJECTION_BUCKET, null, null, null);

        return shots;
    }

    void loadFolderList() {
        String id;
        String folderName;
        int folderBucket;
        ArrayList<Video> videos;
        // Only the external collection is scanned for folders here.
        Cursor cursor = queryExternalFolders();
        Video video;

        if (cursor.getCount() >= 0) {
            while (cursor.moveToNext()) {
                // The bucket name is the key for the per-folder query. The bucket id is read as an
                // int for the Album and for each Video's albumId.
                folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                folderBucket = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));

                String bucketOrderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";

                // Videos are matched to a folder by display name, not by bucket id. With two
                // buckets of the same name, each album lists the videos of both.
                String bucketWhere = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? ";

                String[] bucketArgs = new String[]{folderName};

                ContentResolver cr = getContentResolver();
                Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;


                // Buckets whose name is null, empty or the literal text "null" are skipped and
                // produce no album.
                if (folderName != null && !folderName.isEmpty()) {
                    if (!folderName.equals("null"))
                    {
                        // Fetches all columns of that folder's videos, newest first by DATE_ADDED.
                        Cursor dircursor = cr.query(collection, null, bucketWhere, bucketArgs, bucketOrderBy);
                        videos = new ArrayList<Video>();
                        if (dircursor.getCount() > 0) {
                            while (dircursor.moveToNext()) {

                                id = dircursor.getString(dircursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                String path = dircursor.getString(dircursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                long videoLength = dircursor.getLong(dircursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));

                                // This Video constructor takes no title, unlike the one used by
                                // MyCreationVideo. albumId stores the bucket id as text.
                                video = new Video(id, path, videoLength);
                                video.albumId = String.valueOf(folderBucket);
                                videos.add(video);
                            }
                        }

                        dircursor.close();

                        // The album receives a copy of the list, so the clear() that follows
                        // empties only the local list and leaves the album's videos intact. A
                        // folder whose query returned no rows still gets an album with an empty
                        // list.
                        folderList.add(new Album(folderBucket, folderName, new ArrayList<Video>(videos)));

                        videos.clear();
                    }
                }
            }
            // Closes the bucket cursor after all folders are processed; each per-folder cursor was
            // already closed in its own iteration.
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        // Identity comparison, so only the btnBack view leads to the HomeScreen navigation.
        if (v == backButton) {
            onBackPressed();
        }
    }
}
