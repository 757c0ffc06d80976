package com.draladex.photoframes;

import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.BannerView;
import ads.InterstitialAd;

/**
 * Superclass of every screen: messages to the user and the ad calls, which go to the ad stand-in
 * in stubs/ads.
 */
public class BaseActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String text) {
        showToast(text);
    }

    /**
     * Adds a banner at the end of the view group with the given id.
     */
    public void initAdView(int viewGroupId) {
        ViewGroup group = findViewById(viewGroupId);
        group.addView(new BannerView(this));
    }

    /**
     * With true, an interstitial is made ready for the next showInterstitialAd().
     */
    public void initAds(boolean withInterstitial) {
        if (withInterstitial) {
            interstitialAd = new InterstitialAd(this);
        }
    }

    public void loadAds(boolean withInterstitial) {
        initAds(withInterstitial);
    }

    /**
     * Shows the interstitial made ready by initAds, once; without one nothing shows.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
            interstitialAd = null;
        }
    }

    /**
     * Hooks run each time the screen comes back to the front.
     */
    public void refreshAds() {
    }

    public void onResumeAds() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAds();
        onResumeAds();
    }
}
