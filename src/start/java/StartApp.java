/*
 * Launches the app the way a device would, but inside Robolectric. The package manager's launch
 * intent names the activity, Robolectric drives it to resumed, and its decor view is drawn into a
 * bitmap that is saved as a PNG. Native graphics mode is what makes that drawing produce real
 * pixels.
 */
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: resolves the manifest's launcher activity, runs it to
 * resumed and writes a PNG of its window to the path it prints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest marks no activity as the
        // launcher, and the start cannot go on without one.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        // The manifest's class name is loaded by reflection, and asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends android.app.Activity> activityClass =
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        // setup() runs create, start, resume and visible, so the window is laid out and has a size
        // before it is drawn.
        android.app.Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size, and createBitmap throws if the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        // The PNG goes into target under the working directory, and FileOutputStream throws if
        // that folder does not exist.
        File png = new File(System.getProperty("user.dir"), "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activityClass.getName() + "; window written to " + png);
    }
}
