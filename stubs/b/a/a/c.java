/*
 * Stand-in for the image-loading library that the app calls as b.a.a.*: a loader for a
 * context, decoding with Android's own classes.
 */
package b.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class c {

    private final Context context;

    private c(Context context) {
        this.context = context;
    }

    public static c a(Context context) {
        return new c(context);
    }

    public static c e(Context context) {
        return new c(context);
    }

    /** A request for a picture file. */
    public j<Drawable> a(String path) {
        return new j<>(context, path, null);
    }

    /** A request for a drawable resource. */
    public j<Drawable> a(Integer resId) {
        return new j<>(context, null, resId);
    }
}
