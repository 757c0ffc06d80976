/*
 * Drives the first screen, where the user fills two picture slots from the gallery or the camera
 * and then goes on to the frame picker. Each test mounts empty external storage and builds the
 * activity afresh. Permissions are granted through the shadow application, and each pick is
 * answered with ShadowActivity.receiveResult. The tests cover granted and denied permissions, a
 * content URI without a file path, camera output files, the Next button's checks and a cancelled
 * pick.
 */
package com.draladex.photoframes.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.trendx.flower.garden.flowerphotoframeshd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DualMainActivityTest {

    /**
     * These are the three permissions the screen asks for, passed back to
     * onRequestPermissionsResult in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private DualMainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        Pictures.mountExternalStorage();
        activity = Robolectric.buildActivity(DualMainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** Taps a slot with permissions granted and picks from the source dialog; returns the request. */
    private ShadowActivity.IntentForResult pickFrom(int slotId, int sourceId) {
        // Permissions are granted before the tap, so the source dialog opens at once instead of a
        // permission request.
        grantPermissions();
        activity.findViewById(slotId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(sourceId).performClick();
        assertTrue(!dialog.isShowing());
        // The one plain start that comes before the request is discarded, so the next
        // started-for-result intent is the pick.
        shadow.getNextStartedActivity();
        return shadow.getNextStartedActivityForResult();
    }

    private void galleryResult(int slotId, File picture) {
        ShadowActivity.IntentForResult request = pickFrom(slotId, R.id.imgGallery);
        // The request is answered as a gallery app would answer it, with RESULT_OK and a file URI
        // to the picture.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void galleryFillsEachSlotOnceThePermissionsAreGranted() throws Exception {
        activity.findViewById(R.id.image1).performClick();
        // Without permissions, a tap on the first slot asks for them with code 123 (the second
        // slot uses 456) and opens no source dialog.
        assertEquals(123, shadow.getLastRequestedPermission().requestCode);
        shadow.getNextStartedActivity();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        grantPermissions();
        // new int[3] is all zeros, which is PERMISSION_GRANTED, so all three permissions are
        // reported as granted.
        activity.onRequestPermissionsResult(123, PERMISSIONS, new int[3]);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imgGallery).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        File first = Pictures.write(new File(activity.getCacheDir(), "first.png"), 30, Color.RED);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(first)));
        assertEquals(Color.RED, Pictures.shownColor(activity.findViewById(R.id.image1)));

        galleryResult(R.id.image2, Pictures.write(new File(activity.getCacheDir(), "second.png"), 50, Color.BLUE));
        // Filling the second slot must leave the first slot's red picture in place.
        assertEquals(Color.BLUE, Pictures.shownColor(activity.findViewById(R.id.image2)));
        assertEquals(Color.RED, Pictures.shownColor(activity.findViewById(R.id.image1)));
    }

    @Test
    public void aPickFromAProviderWithoutAFilePathIsLoadedThroughItsUri() throws Exception {
        File picture = Pictures.write(new File(Environment.getExternalStorageDirectory(), "picked.png"), 40, Color.RED);
        // A FileProvider content URI carries no file path, so the screen can only load the picture
        // through the URI itself.
        Uri picked = FileProvider.getUriForFile(activity, "com.trendx.flower.garden.flowerphotoframeshd.provider", picture);
        ShadowActivity.IntentForResult request = pickFrom(R.id.image1, R.id.imgGallery);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Color.RED, Pictures.shownColor(activity.findViewById(R.id.image1)));
    }

    @Test
    public void deniedPermissionsOfferThisAppsSettings() {
        activity.findViewById(R.id.image2).performClick();
        assertEquals(456, shadow.getLastRequestedPermission().requestCode);
        shadow.getNextStartedActivity();
        // -1 is PERMISSION_DENIED for all three permissions, which must bring up the dialog titled
        // R.string.perm_title.
        activity.onRequestPermissionsResult(456, PERMISSIONS, new int[]{-1, -1, -1});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.perm_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's action runs through the looper, so the looper is idled before the
        // settings intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void cameraWritesToAProviderFileForEachSlotAndShowsIt() throws Exception {
        // Pictures.mountExternalStorage points the public directory at the storage root, so camera
        // output lands in a subfolder there named by R.string.app_name.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        for (int slot = 1; slot <= 2; slot++) {
            // Slot 1 uses image1 and slot 2 uses image2, and each slot asks the camera to write
            // image<slot>.tmp.
            ShadowActivity.IntentForResult request = pickFrom(slot == 1 ? R.id.image1 : R.id.image2, R.id.imgCamera);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("content", output.getScheme());
            assertEquals("com.trendx.flower.garden.flowerphotoframeshd.provider", output.getAuthority());
            assertTrue(output.getPath().endsWith("/image" + slot + ".tmp"));

            // The camera is faked by writing the named file first: 20 px wide and green for slot
            // 1, 40 px wide and yellow for slot 2. The result then carries null data, so the
            // screen must read its own output file.
            Pictures.write(new File(folder, "image" + slot + ".tmp"), 20 * slot, slot == 1 ? Color.GREEN : Color.YELLOW);
            shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
            assertEquals(slot == 1 ? Color.GREEN : Color.YELLOW, Pictures.shownColor(activity.findViewById(slot == 1 ? R.id.image1 : R.id.image2)));
        }
    }

    @Test
    public void nextShakesTheFirstEmptySlotAndThenStartsTheFramePicker() throws Exception {
        ImageView next = activity.findViewById(R.id.btnNext);
        // With both slots empty, Next must animate the first slot and ask for the first image.
        next.performClick();
        assertNotNull(activity.findViewById(R.id.image1).getAnimation());
        assertEquals("Please Select First Image", ShadowToast.getTextOfLatestToast());

        File first = Pictures.write(new File(activity.getCacheDir(), "first.png"), 30, Color.RED);
        File second = Pictures.write(new File(activity.getCacheDir(), "second.png"), 30, Color.BLUE);
        galleryResult(R.id.image1, first);
        next.performClick();
        assertNotNull(activity.findViewById(R.id.image2).getAnimation());
        assertEquals("Please Select Second Image", ShadowToast.getTextOfLatestToast());
        // No activity may start while a slot is still empty.
        assertNull(shadow.getNextStartedActivity());

        galleryResult(R.id.image2, second);
        next.performClick();
        // With both slots filled, Next must start the frame picker with both paths, and a dialog
        // must show over the screen.
        Intent started = shadow.getNextStartedActivity();
        assertEquals(DualGalleryImagesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first.getPath(), started.getStringExtra("dual_img_path1"));
        assertEquals(second.getPath(), started.getStringExtra("dual_img_path2"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCancelledPickShowsTheErrorAndKeepsTheSlotEmpty() {
        ShadowActivity.IntentForResult request = pickFrom(R.id.image1, R.id.imgGallery);
        // A cancelled pick with no data must give the error toast and leave the slot empty, so
        // Next still asks for the first image.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Something Went Wrong....", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("Please Select First Image", ShadowToast.getTextOfLatestToast());
    }
}
