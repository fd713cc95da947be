/*
 * Builds the navigation drawer's content and its open/close wiring. onCreateView inflates the menu
 * and routes four rows to one click handler, which opens external screens to rate the app, list
 * more apps, share the app or view a privacy page. The host activity must call setupDrawer after
 * the fragment is attached. That call binds an ActionBarDrawerToggle to the DrawerLayout, which
 * fades the toolbar while the drawer slides and refreshes the options menu when it opens or
 * closes.
 */
package pe.talrolor.videocrop;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

@SuppressLint({"NewApi"})
public class FragmentDrawer extends Fragment implements View.OnClickListener {
    // Static, so every instance shares one array, and each onCreate overwrites it with the current
    // resources.
    private static String[] navLabels;
    HomeScreen homeScreen;
    private OnItemClickListener listener;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View menuView;
    private LinearLayout shareLayout;
    private LinearLayout rateLayout;
    private LinearLayout moreLayout;
    private LinearLayout privacyLayout;
    private LinearLayout extraLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        this.privacyLayout = rootView.findViewById(R.id.llPrivacy);
        this.rateLayout = rootView.findViewById(R.id.llRate);
        this.moreLayout = rootView.findViewById(R.id.llMore);
        this.shareLayout = rootView.findViewById(R.id.llSHARE);
        // All four rows share this fragment as their listener; onClick tells them apart by
        // comparing the clicked view with these fields.
        this.rateLayout.setOnClickListener(this);
        this.shareLayout.setOnClickListener(this);
        this.moreLayout.setOnClickListener(this);
        this.privacyLayout.setOnClickListener(this);
        return rootView;
    }

    public void setupDrawer(int fragmentId, final DrawerLayout drawerLayout, final Toolbar toolbar, HomeScreen activity) {
        // Looks the fragment's container up in the activity's hierarchy, so it needs the
        // activity's content view to be set already.
        this.menuView = this.getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerToggle = new ActionBarDrawerToggle(this.getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Asks the activity to rebuild its options menu so items can reflect the drawer's
                // new state; onDrawerClosed does the same.
                FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar to half opacity at most, for example offset 0 gives alpha 1.0,
                // offset 0.5 gives 0.75 and a fully open drawer gives 0.5.
                toolbar.setAlpha(1.0F - slideOffset / 2.0F);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }
        };
        // Registers the toggle so it receives the slide, open and close callbacks defined above.
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        // syncState is posted to run after the current layout pass, when the drawer's restored
        // open state is known, so the toolbar icon matches it.
        this.drawerLayout.post(new Runnable() {
            public void run() {
                FragmentDrawer.this.drawerToggle.syncState();
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is attached by onCreate, so getActivity is usable here to read the label
        // array.
        navLabels = this.getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }

    public void onClick(View view) {
        if (view == this.rateLayout) {
            String appPackageName = this.getActivity().getPackageName();
            Intent rateIntent;
            // Tries the store app's market scheme first; if no installed app handles it,
            // startActivity throws ActivityNotFoundException and the catch opens the same page in
            // a browser.
            try {
                rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                this.startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en"));
                this.startActivity(rateIntent);
            }
        } else if (view == this.moreLayout) {
            // Same fallback as rating: market scheme first, web page if no store app can open it.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample Dev Studio"));
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample Dev Studio&hl=en"));
                this.startActivity(intent);
            }
        } else if (view == this.shareLayout) {
            String appPackageName = this.getActivity().getPackageName();
            // Plain-text send intent carrying a subject and a message with the store page URL
            // built from this app's package name.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Application");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Download Video Crop from https://play.google.com/store/apps/details?id="+appPackageName+"&hl=en");
            // createChooser makes the system show its app picker for sharing.
            this.startActivity(Intent.createChooser(sharingIntent, "Share Application"));
        } else if (view == this.privacyLayout) {
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/PrivacyPage.html"));
            this.startActivity(privacyIntent);
        }

    }

    // Callback pair reporting a click or long click on an item by its position.
    public interface ItemActionListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
