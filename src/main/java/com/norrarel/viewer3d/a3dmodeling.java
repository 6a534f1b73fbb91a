/*
 * Shows a screen of links to external 3D model sites and store pages, each opened in a Custom Tab
 * by a handler bound from the layout. A toolbar up button closes the screen with a slide
 * animation. A banner ad loads in onCreate only when Common.showAd is set.
 */
package com.norrarel.viewer3d;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.norrarel.viewer3d.Common.Common;

public class a3dmodeling extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Store page opened by Download_xOneAI.
     */
    public String xOne_App_Link = "https://play.google.com/store/apps/details?id=com.example.modelingapp";
    public String Scanner_App_Link = "https://play.google.com/store/apps/details?id=com.example.scannerapp";
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a3dmodeling);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("3D Modeling");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Load Banner Ad
        if (Common.showAd) {
            LoadBannerAd();
        }
    }

    public void LoadInterstitialAds() {
    }

    private void LoadBannerAd() {
        // The ads SDK starts initializing asynchronously, and its callback only logs. The banner
        // request below is sent at once, without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("ADS_LOG", "MobileAds on Initialization complete");

            }
        });

        mAdView = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Each handler takes a View so a layout onClick attribute can bind it; the view itself is
     * ignored.
     */
    public void Download_xOneAI(View view) {
        OpenWebsite(xOne_App_Link);
    }

    public void OpenPolycam(View view) {
        OpenWebsite("https://poly.cam");
    }

    public void OpenFree3d(View view) {
        OpenWebsite("https://free3d.com");
    }

    public void OpenTurbosquid(View view) {
        OpenWebsite("https://turbosquid.com");
    }

    public void OpenSketchfab(View view) {
        OpenWebsite("https://sketchfab.com");
    }

    public void OpenCgtrader(View view) {
        OpenWebsite("https://cgtrader.com");
    }

    public void OpenGrabcad(View view) {
        OpenWebsite("https://grabcad.com");
    }

    public void OpenCadnav(View view) {
        OpenWebsite("http://cadnav.com");
    }

    /**
     * @param url Website url to open in  Custom Browser Activity.
     */
    public void OpenWebsite(String url) {
        // Builds a default tab with no styling; Uri.parse does not validate the address.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * Closes the screen when the toolbar's up button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up button is handled here, and the super call still runs for every item, with
        // its result returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

}
