/*
 * Checks how the dual-picture screens use the classes in the ads package. A banner is added to the
 * root view group only while AdConfig.adsEnabled is true. An interstitial shows once and is made
 * ready again each time a screen resumes.
 */
package com.draladex.photoframes.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draladex.photoframes.BaseActivity;
import com.draladex.photoframes.utils.AdConfig;
import com.trendx.flower.garden.flowerphotoframeshd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ads.BannerView;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Only direct children of R.id.rootViewGroup are counted, so a banner nested deeper would give
     * 0, and each banner found must show the text "Ad".
     */
    private static int banners(Activity activity) {
        ViewGroup root = activity.findViewById(R.id.rootViewGroup);
        int banners = 0;
        for (int child = 0; child < root.getChildCount(); child++) {
            if (root.getChildAt(child) instanceof BannerView) {
                assertEquals("Ad", ((TextView) root.getChildAt(child)).getText().toString());
                banners++;
            }
        }
        return banners;
    }

    @Test
    public void bothPickersShowOneBannerOnlyWhileAdsAreOn() {
        assertEquals(1, banners(Robolectric.buildActivity(DualMainActivity.class).setup().get()));
        assertEquals(1, banners(Robolectric.buildActivity(DualGalleryImagesActivity.class).setup().get()));
        // adsEnabled is a static field shared by every test in the JVM, so it is restored in
        // finally even when the assertion fails, or later tests would see no ads.
        AdConfig.adsEnabled = false;
        try {
            assertEquals(0, banners(Robolectric.buildActivity(DualMainActivity.class).setup().get()));
        } finally {
            AdConfig.adsEnabled = true;
        }
    }

    /** Each interstitial shows once; coming back to the screen makes the next one ready. */
    private static void returningMakesANewInterstitialReady(ActivityController<? extends BaseActivity> controller) {
        BaseActivity activity = controller.setup().get();
        activity.showInterstitialAd();
        // The interstitial's full-window Dialog is taken as the latest dialog shown.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.dismiss();
        // showInterstitialAd cleared the ad after its first show, so a second call shows nothing
        // and the latest dialog is still the old one.
        activity.showInterstitialAd();
        assertSame(shown, ShadowDialog.getLatestDialog());

        // BaseActivity's own resume hooks are empty, so for the checks below to pass, the screen's
        // resume handling must make a new interstitial ready.
        controller.pause().resume();
        activity.showInterstitialAd();
        assertNotSame(shown, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Each InterstitialAd owns its own Dialog, so the first one stays dismissed.
        assertFalse(shown.isShowing());
    }

    @Test
    public void returningToTheFirstOrTheFrameScreenReadiesTheNextInterstitial() {
        returningMakesANewInterstitialReady(Robolectric.buildActivity(DualMainActivity.class));
        returningMakesANewInterstitialReady(Robolectric.buildActivity(DualFramesAttachActivity.class));
    }
}
