/*
 * Checks the frame picker that sits between choosing two pictures and framing them. It lists 10
 * frames, and Select passes both picture paths on unchanged, along with the selected frame index,
 * then finishes. The test paths do not exist as files, and the flow still passes.
 */
package com.draladex.photoframes.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;

import com.trendx.flower.garden.flowerphotoframeshd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DualGalleryImagesActivityTest {

    @Test
    public void selectHandsBothPathsAndTheChosenFrameOnAndLeavesThePicker() throws InterruptedException {
        Intent start = new Intent().putExtra("dual_img_path1", "/one.png").putExtra("dual_img_path2", "/two.png");
        DualGalleryImagesActivity activity = Robolectric.buildActivity(DualGalleryImagesActivity.class, start).setup().get();
        Gallery frames = activity.findViewById(R.id.listGallery);
        assertEquals(10, frames.getAdapter().getCount());

        // setSelection posts its change, so the looper is idled before the selected view is read;
        // its frame must then load within the five seconds Pictures.shown waits.
        frames.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Pictures.shown((ImageView) frames.getSelectedView()));
        activity.findViewById(R.id.btnSelect).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DualFramesAttachActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/one.png", started.getStringExtra("dual_img_path1"));
        assertEquals("/two.png", started.getStringExtra("dual_img_path2"));
        // The default of -1 makes a missing extra fail the check instead of reading as frame 0.
        assertEquals(4, started.getIntExtra("sel_frame_img", -1));
        assertTrue(activity.isFinishing());
    }
}
