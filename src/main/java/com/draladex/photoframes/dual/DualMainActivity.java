/*
 * Lets the user fill two image slots, each from the gallery or the camera, and then hands both
 * chosen paths to DualGalleryImagesActivity. Tapping a slot first checks the three storage and
 * camera permissions, using the slot's own id (123 or 456) as the request code, and then opens a
 * source dialog that maps that id to one of four activity request codes. onActivityResult uses
 * those codes to resolve a path, store it in firstImagePath or secondImagePath, and show it
 * through loadImage. Throughout, the id 123 selects slot one and any other value selects slot two.
 * The Next button proceeds only once both paths are non-null.
 */
package com.draladex.photoframes.dual;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draladex.photoframes.BaseActivity;
import com.draladex.photoframes.utils.AdConfig;
import com.trendx.flower.garden.flowerphotoframeshd.R;

import java.io.File;

public class DualMainActivity extends BaseActivity {

    /**
     * Loaded in onCreate and played on whichever slot is still empty when Next is pressed.
     */
    Animation shakeAnimation;
    /**
     * Null until its slot receives an image; afterwards it holds a file path from the _data
     * column, a content URI string or the camera temp file's absolute path.
     */
    private String firstImagePath;
    private String secondImagePath;
    private ImageView nextButton;

    /**
     * Four distinct codes that route onActivityResult; the two camera codes also choose the temp
     * file in launchCamera.
     */
    private static int REQUEST_GALLERY_1 = 1;
    private static int REQUEST_CAMERA_1 = 2;
    private static int REQUEST_CAMERA_2 = 3;
    private static int REQUEST_GALLERY_2 = 4;

    private ImageView imageView1, imageView2;

    /**
     * Checked and requested as one group, so a single missing permission triggers a request for
     * all three.
     */
    String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns a fixed file, image1.tmp, in an app-named folder under the public Pictures
     * directory, creating the folder if it is absent; because the name never changes,
     * onActivityResult can rebuild the same path after capture and each new capture replaces the
     * last.
     */
    private File getFirstTempFile(Context context) {
        File file = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getResources().getString(R.string.app_name));
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, "image1" + ".tmp");
    }

    /**
     * The id 123 targets imageView1 and any other value targets imageView2; disk and memory
     * caching are both off, since a camera slot reuses the same temp path and a cached copy keyed
     * on that path could show an earlier photo.
     */
    private void loadImage(String url, int id) {
        RequestBuilder<Drawable> builder;
        if (id == 123) {
            builder = Glide.with(this).load(url);
            builder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true));
            builder.into(imageView1);
        } else {
            builder = Glide.with(this).load(url);
            builder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true));
            builder.into(imageView2);
        }
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true there, and also when
     * context or permissions is null; otherwise it returns false at the first permission not
     * granted, for example as soon as CAMERA is found denied.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same folder as the first temp file but named image2.tmp, so the two slots never overwrite
     * each other's photo.
     */
    private File getSecondTempFile(Context context) {
        File file = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getResources().getString(R.string.app_name));
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, "image2" + ".tmp");
    }

    /**
     * The camera app writes the full image to the FileProvider URI given as EXTRA_OUTPUT, so the
     * result carries no image data and onActivityResult reads the temp file back by path;
     * REQUEST_CAMERA_1 picks the first file and any other id picks the second.
     */
    private void launchCamera(int id) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority string must match a FileProvider declared for this app, and the temp
        // folder must be covered by its paths, or getUriForFile fails.
        Uri photoFile = FileProvider.getUriForFile(this, "com.trendx.flower.garden.flowerphotoframeshd.provider", id == REQUEST_CAMERA_1 ? getFirstTempFile(this) : getSecondTempFile(this));
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
        startActivityForResult(takePictureIntent, id);
    }

    /**
     * The picked image comes back as a URI in the result intent's data.
     */
    private void launchGallery(int id) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), id);
    }

    /**
     * Opens this app's system details page so permissions denied earlier can be granted by hand;
     * NEW_TASK starts Settings in its own task.
     */
    private void openAppSettings() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Maps slot id 123 to the first gallery and camera request codes and any other id to the
     * second; the dialog_select layout must contain imgGallery and imgCamera views.
     */
    public void showImageSourceDialog(int id) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Choose Image From...");
        View alertView = getLayoutInflater().inflate(R.layout.dialog_select, null);
        alertDialogBuilder.setView(alertView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        ImageView gallery = alertView.findViewById(R.id.imgGallery);
        ImageView camera =alertView.findViewById(R.id.imgCamera);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Dismissing before launching keeps the dialog from still showing when the user
                // comes back from the picker.
                launchGallery(id == 123 ? REQUEST_GALLERY_1 : REQUEST_GALLERY_2);
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                launchCamera(id == 123 ? REQUEST_CAMERA_1 : REQUEST_CAMERA_2);
            }
        });

        alertDialog.show();
    }

    /**
     * Reloads ads only while AdConfig.adsEnabled is set.
     */
    @Override
    public void refreshAds() {
        if (AdConfig.adsEnabled) {
            loadAds(true);
        }
    }

    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.perm_title));
        // Not cancelable, so the user has to choose either opening Settings or cancelling.
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.perm_msg));
        builder.setPositiveButton(R.string.perm_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                openAppSettings();
            }
        });
        builder.setNegativeButton(R.string.perm_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Any result matching none of the four branches, including a cancelled pick or capture, ends
     * in the generic error message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String path;
        super.onActivityResult(requestCode, resultCode, intent);
        // The intent is required here because the picked image's URI is read from its data.
        if (requestCode == REQUEST_GALLERY_1 && resultCode == RESULT_OK && intent != null) {
            Uri data = intent.getData();
            Cursor cursor = null;
            try {
                // The _data column holds a file system path on providers that expose it.
                String[] projection = {"_data"};
                // Any failure here, including a null cursor or a missing _data column, is caught.
                // A file URI's own path is used instead, and a content URI is kept whole.
                cursor = getContentResolver().query(data, projection, null, null, null);
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) cursor.close();
                path = "content".equals(data.getScheme()) ? data.toString() : data.getPath();
            }
            // The path is stored before loading, and Glide loads asynchronously, so the slot
            // counts as filled even if the image later fails to display.
            firstImagePath = path;
            loadImage(path, 123);
        } else if (requestCode == REQUEST_GALLERY_2 && resultCode == RESULT_OK && intent != null) {
            Uri data = intent.getData();
            Cursor cursor = null;
            try {
                String[] projection = {"_data"};
                cursor = getContentResolver().query(data, projection, null, null, null);
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) cursor.close();
                path = "content".equals(data.getScheme()) ? data.toString() : data.getPath();
            }

            secondImagePath = path;
            loadImage(path, 456);
        } else if (requestCode == REQUEST_CAMERA_1 && resultCode == RESULT_OK) {
            File firstTempFile = getFirstTempFile(this);
            firstImagePath = firstTempFile.getAbsolutePath();
            path = firstTempFile.getAbsolutePath();
            loadImage(path, 123);
        } else if (requestCode == REQUEST_CAMERA_2 && resultCode == RESULT_OK) {
            File secondTempFile = getSecondTempFile(this);
            secondImagePath = secondTempFile.getAbsolutePath();
            path = secondTempFile.getAbsolutePath();
            loadImage(path, 456);
        } else {
            showMessage("Something Went Wrong....");
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wires the two image views, the Next button, the shake animation and, when enabled, the ads.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dual_main);
        setTitle("Dual Photo Frames");
        // Relies on the theme supplying a support action bar, since getSupportActionBar is
        // dereferenced directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nextButton = findViewById(R.id.btnNext);
        imageView1 = findViewById(R.id.image1);
        imageView2 = findViewById(R.id.image2);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        // The ad view is set up in the root view group only when ads are enabled, before the first
        // load.
        if (AdConfig.adsEnabled) {
            initAdView(R.id.rootViewGroup);
            loadAds(true);
        }
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the slot id as the request code lets onRequestPermissionsResult reopen
                // the source dialog for the same slot.
                if (!hasPermissions(DualMainActivity.this, requiredPermissions)) {
                    ActivityCompat.requestPermissions(DualMainActivity.this, requiredPermissions, 123);
                } else {
                    showImageSourceDialog(123);
                }
            }
        });

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermissions(DualMainActivity.this, requiredPermissions)) {
                    ActivityCompat.requestPermissions(DualMainActivity.this, requiredPermissions, 456);
                } else {
                    showImageSourceDialog(456);
                }
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot one is checked first, so when both are empty only the first view shakes.
                if (firstImagePath == null) {
                    imageView1.startAnimation(shakeAnimation);
                    showToast("Please Select First Image");
                } else if (secondImagePath == null) {
                    imageView2.startAnimation(shakeAnimation);
                    showToast("Please Select Second Image");
                } else {
                    Intent intent = new Intent(DualMainActivity.this, DualGalleryImagesActivity.class);
                    // NO_HISTORY keeps the next screen out of the back stack once the user leaves
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // DualGalleryImagesActivity reads the two paths under these extra keys.
                    intent.putExtra("dual_img_path1", firstImagePath);
                    intent.putExtra("dual_img_path2", secondImagePath);
                    startActivity(intent);
                    // The interstitial is requested after the next activity has been started.
                    if (AdConfig.adsEnabled) {
                        showInterstitialAd();
                    }
                }
            }
        });
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Rechecks the actual permission state instead of reading grantResults, so the dialog opens
     * only when all three permissions are held; request codes other than 123 and 456 are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            if (hasPermissions(this, requiredPermissions)) {
                showImageSourceDialog(123);
            } else {
                showPermissionDeniedDialog();
            }
        }
        if (requestCode == 456) {
            if (hasPermissions(this, requiredPermissions)) {
                showImageSourceDialog(456);
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    public void onResume() {
        super.onResume();
    }
}
