package com.draladex.photoframes.dual;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Writes small solid PNG pictures for the tests to pick, and reads back the one a view shows. */
final class Pictures {

    private static File root;

    /**
     * Mounts one emptied folder as external storage. It is the same folder for every test, as
     * FileProvider keeps the first root that it resolves.
     */
    static File mountExternalStorage() throws IOException {
        if (root == null) {
            root = java.nio.file.Files.createTempDirectory("external").toFile();
        }
        empty(root);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        return root;
    }

    private static void empty(File folder) {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                empty(file);
            }
            file.delete();
        }
    }

    static File write(File file, int width, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Colour at the centre of the picture that an ImageView shows. */
    static int shownColor(ImageView view) throws InterruptedException {
        Bitmap bitmap = shown(view).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * The picture that an ImageView shows. Glide decodes on its own threads and hands the picture
     * over on the main looper, so this waits up to five seconds for it.
     */
    static BitmapDrawable shown(ImageView view) throws InterruptedException {
        idleUntil(() -> view.getDrawable() instanceof BitmapDrawable, 5000);
        return (BitmapDrawable) view.getDrawable();
    }

    /** Runs the main looper until done holds or the given milliseconds have passed. */
    static void idleUntil(BooleanSupplier done, int millis) throws InterruptedException {
        for (int waited = 0; waited < millis && !done.getAsBoolean(); waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
