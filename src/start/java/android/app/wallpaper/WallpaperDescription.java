/*
 * Host fix, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16 class,
 * which the SDK 35 android-all jar lacks, so WallpaperManager fails to load without it. Nothing
 * calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
