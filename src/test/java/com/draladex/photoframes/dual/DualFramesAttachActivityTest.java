/*
 * Drives the screen that puts two pictures under a frame, with native graphics so that bitmaps
 * hold real pixels. Each test writes two solid pictures to freshly emptied external storage, a red
 * one 30 px wide and a blue one 50 px wide. It starts the screen with their paths and frame index
 * 3. The tests then check what shows, touch handling on the pictures and the text, the frame
 * picker dialog, saving, a failed save, sharing and setting the wallpaper.
 */
package com.draladex.photoframes.dual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.trendx.flower.garden.flowerphotoframeshd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DualFramesAttachActivityTest {

    private File storage;
    private DualFramesAttachActivity activity;

    @Before
    public void setUp() throws Exception {
        storage = Pictures.mountExternalStorage();
        File first = Pictures.write(new File(storage, "first.png"), 30, Color.RED);
        File second = Pictures.write(new File(storage, "second.png"), 50, Color.BLUE);
        // The tests pair frame index 3 with dual_photo04, 5 with dual_photo06 and 7 with
        // dual_photo08.
        Intent start = new Intent().putExtra("dual_img_path1", first.getPath())
                .putExtra("dual_img_path2", second.getPath()).putExtra("sel_frame_img", 3);
        activity = Robolectric.buildActivity(DualFramesAttachActivity.class, start).setup().get();
    }

    private void idle() {
        // Runs the work posted to the main looper, such as a Gallery selection change or a
        // dialog's dismissal, before the next assertion reads its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean showsFrame(int frameResId) {
        Drawable background = activity.findViewById(R.id.frameImageView).getBackground();
        // Pixels are compared with sameAs because decodeResource builds a new bitmap on each call,
        // and the cast fails if the background is not a BitmapDrawable.
        return ((BitmapDrawable) background).getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), frameResId));
    }

    private static MotionEvent touch(int action, float... xy) {
        // Each x,y pair becomes one pointer, with ids 0, 1 and so on. For example,
        // touch(ACTION_MOVE, 50, 50, 50, 250) gives two pointers, at (50,50) and (50,250). An odd
        // trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int p = 0; p < count; p++) {
            properties[p] = new MotionEvent.PointerProperties();
            properties[p].id = p;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = xy[2 * p];
            coords[p].y = xy[2 * p + 1];
            coords[p].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, with no meta state or buttons, precision
        // 1 on both axes, and device, edge flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static byte[] head(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            // Only the first two bytes are read, and a JPEG starts with 0xFF 0xD8, which the save
            // and share tests check.
            return new byte[]{(byte) in.read(), (byte) in.read()};
        }
    }

    @Test
    public void bothPicturesShowUnderTheChosenFrame() throws Exception {
        assertEquals(Color.RED, Pictures.shownColor(activity.findViewById(R.id.moveImageView1)));
        assertEquals(Color.BLUE, Pictures.shownColor(activity.findViewById(R.id.moveImageView2)));
        assertTrue(showsFrame(R.drawable.dual_photo04));
    }

    @Test
    public void oneFingerDragsAndTwoFingersScaleAndRotateAPicture() {
        View first = activity.findViewById(R.id.moveImageView1);
        // One finger moving from (10,10) to (30,25) must shift the view by the same delta, 20
        // across and 15 down.
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 25));
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 25));
        assertEquals(20, first.getTranslationX(), 0.01);
        assertEquals(15, first.getTranslationY(), 0.01);

        View second = activity.findViewById(R.id.moveImageView2);
        second.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // Pointer index 1 is shifted into the action, which adds a second finger at (150,50), 100
        // px to the right of the first.
        second.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 150, 50));
        // Moving the second finger to (50,250) puts the fingers 200 px apart, double the starting
        // 100. It also turns the line between them from pointing right to pointing down, which
        // gives scale 2 and rotation 90 degrees.
        second.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 50, 250));
        assertEquals(2, second.getScaleX(), 0.01);
        assertEquals(2, second.getScaleY(), 0.01);
        assertEquals(90, second.getRotation(), 0.01);
    }

    @Test
    public void theTextIsCentredUnderTheFinger() {
        View text = activity.findViewById(R.id.textonframe);
        // Only the move's position matters: at (200,100) the text's x must be 200 minus half its
        // width, and its y must be 100 minus half its height.
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 100));
        assertEquals(200 - text.getWidth() / 2f, text.getX(), 0.01);
        assertEquals(100 - text.getHeight() / 2f, text.getY(), 0.01);
    }

    @Test
    public void theFramePickerChangesTheFrameByTapOrBySetFrame() {
        activity.findViewById(R.id.btnFrames).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Gallery frames = dialog.findViewById(R.id.gallerydlg);
        // A click on position 5 stands for a tap on the sixth frame; it must apply that frame and
        // close the dialog.
        frames.performItemClick(null, 5, 5);
        assertTrue(showsFrame(R.drawable.dual_photo06));
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.btnFrames).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        frames = dialog.findViewById(R.id.gallerydlg);
        // setSelection posts its change, so the looper is idled before R.id.seldlgframe reads
        // position 7.
        frames.setSelection(7);
        idle();
        dialog.findViewById(R.id.seldlgframe).performClick();
        assertTrue(showsFrame(R.drawable.dual_photo08));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveWritesAJpegIntoTheAppsFolderAfterTheWait() throws Exception {
        activity.findViewById(R.id.btnSave).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        File folder = new File(storage, "Dual Photo Frames");
        // The save completes later, so this polls for up to 20 seconds for the "Dual Photo Frames"
        // folder to appear under the storage root.
        Pictures.idleUntil(folder::isDirectory, 20000);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // Exactly one file must be written, and its name must be all digits followed by .jpg.
        assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(saved[0]));
        assertFalse(progress.isShowing());
        // The message has two spaces before the folder name and must match exactly.
        assertEquals("Image is Saved in  Dual Photo Frames", ShadowToast.getTextOfLatestToast());
        // The progress dialog is already closed, so the dialog showing here is a different one
        // opened after the save.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedSaveClosesTheProgressAndSaysSo() throws Exception {
        // A plain file that already has the folder's name keeps the folder from being made, so the
        // save fails.
        assertTrue(new File(storage, "Dual Photo Frames").createNewFile());
        activity.findViewById(R.id.btnSave).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // No file is written on failure, so this waits for the progress dialog to close instead.
        Pictures.idleUntil(() -> !progress.isShowing(), 20000);
        assertFalse(progress.isShowing());
        assertEquals("Unable to save Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheJpegThroughTheProvider() throws Exception {
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.trendx.flower.garden.flowerphotoframeshd.provider", stream.getAuthority());
        // The picture is shared as temp.jpg at the storage root, through the app's FileProvider
        // authority rather than as a file URI.
        assertTrue(stream.getPath().endsWith("/temp.jpg"));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(new File(storage, "temp.jpg")));
    }

    @Test
    public void wallpaperIsSetOnlyWhenTheUserSaysYes() {
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        activity.findViewById(R.id.btnSetWall).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The idle lets the dismissal run, and after "No" the system wallpaper must still have no
        // bitmap.
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        activity.findViewById(R.id.btnSetWall).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // After "Yes" the system wallpaper holds a bitmap, and a toast reports it.
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Wallpaper Successfully Changed", ShadowToast.getTextOfLatestToast());
    }
}
