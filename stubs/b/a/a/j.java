/*
 * Stand-in for the image-loading library that the app calls as b.a.a.*: one load request, a
 * file path, a content URI or a drawable resource, put into an ImageView.
 */
package b.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import b.a.a.s.e;

public class j<T> {

    private final Context context;
    private final String path;
    private final Integer resId;

    j(Context context, String path, Integer resId) {
        this.context = context;
        this.path = path;
        this.resId = resId;
    }

    /** The loader keeps no cache, so the cache options leave the request as it is. */
    public j<T> a(e options) {
        return this;
    }

    /** Decodes now; a file that can't be decoded leaves the view as it was. */
    public void a(ImageView view) {
        if (resId != null) {
            view.setImageResource(resId);
            return;
        }
        Bitmap bitmap = path == null ? null
                : path.startsWith("content:") ? decodeUri(Uri.parse(path)) : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private Bitmap decodeUri(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
