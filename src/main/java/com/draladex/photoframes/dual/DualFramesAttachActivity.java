/*
 * Places two photos with one of ten dual-photo frame drawables, then saves, shares or sets the
 * composed result as wallpaper. onCreate reads two image paths and a starting frame index from the
 * launching intent and loads the photos into two touch-transformable image views with Glide. It
 * wires the four toolbar buttons to ButtonClickListener instances that dispatch on which view was
 * clicked. Save, share and wallpaper all go through captureView on the mainframe layout, so
 * whatever is drawn there ends up in the output. The chosen frame index lives in a static field
 * shared by the frame-picker dialog's listeners.
 */
package com.draladex.photoframes.dual;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draladex.photoframes.AppAttributes;
import com.draladex.photoframes.BaseActivity;
import com.draladex.photoframes.gesture.TransformTouchListener;
import com.draladex.photoframes.utils.AdConfig;
import com.trendx.flower.garden.flowerphotoframeshd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DualFramesAttachActivity extends BaseActivity {
    /**
     * Frame drawables in picker order; an index from the launching intent or from the picker
     * dialog indexes this array, so it has to be 0 to 9 for the ten entries here.
     */
    public static Integer[] frameResIds = {R.drawable.dual_photo01, R.drawable.dual_photo02, R.drawable.dual_photo03, R.drawable.dual_photo04, R.drawable.dual_photo05, R.drawable.dual_photo06, R.drawable.dual_photo07, R.drawable.dual_photo08, R.drawable.dual_photo09, R.drawable.dual_photo10};

    /**
     * Set from the launching intent in onCreate; being static it keeps the last value across
     * activity instances.
     */
    public static String firstImagePath;
    /**
     * Index of the frame last selected or clicked in the picker dialog; the dialog's Set button
     * applies whatever value is here, which, being static, can be left over from an earlier
     * dialog.
     */
    public static int selectedFrameIndex;

    /**
     * Draggable text view; static but assigned through the instance in onCreate, so it refers to
     * the view of the most recently created activity.
     */
    public static TextView textOnFrame;

    ImageView shareButton;
    ImageView framesButton;
    ImageView wallpaperButton;

    private ImageView imageView1;
    private ImageView imageView2;

    /**
     * Display size read once in onCreate; setAsWallpaper scales the capture to exactly these
     * dimensions.
     */
    int screenWidth;
    int screenHeight;


    /**
     * Root of everything that gets captured; it is looked up by id again before each capture.
     */
    FrameLayout mainFrame;

    public static String secondImagePath;
    ImageView saveButton;
    ImageView frameImageView;
    AlertDialog wallpaperDialog;
    ProgressDialog progressDialog;
    AlertDialog.Builder galleryDialogBuilder;
    AlertDialog galleryDialog;

    /**
     * Snapshots a view's current drawing by copying its drawing cache into a separate bitmap
     * before the cache is turned off again; callers pass mainFrame, so the result covers its full
     * size.
     */
    protected Bitmap captureView(View view) {
        view.buildDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public void onResumeAds() {
        // Ads are started again only when AdConfig.adsEnabled is set.
        if (AdConfig.adsEnabled) {
            initAds(true);
        }
    }

    /**
     * Captures mainFrame, compresses it to JPEG at quality 100 in memory, writes those bytes to
     * temp.jpg at the external storage root, and opens a chooser with an image/jpeg send intent
     * for it. The same name is used each time, so the earlier file is truncated and replaced. If
     * the write throws, the exception is only printed and the chooser still opens for that path.
     */
    public void shareFrame() {
        this.mainFrame = findViewById(R.id.mainframe);
        Bitmap bm = captureView(this.mainFrame);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.jpg");
        try {
            f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);
            out.write(bytes.toByteArray());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The content URI comes from FileProvider, so this authority has to match a provider
        // declared for the app whose paths cover the external storage root, otherwise
        // getUriForFile throws IllegalArgumentException.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                "com.trendx.flower.garden.flowerphotoframeshd.provider", f));
        startActivity(Intent.createChooser(shareIntent, "Share Image"));

    }

    /**
     * Supplies one frame thumbnail per entry of frameResIds to the picker dialog's Gallery; item
     * and id are both just the position.
     */
    public class FrameGalleryAdapter extends BaseAdapter {
        private Context context;

        public FrameGalleryAdapter(Context c) {
            this.context = c;
            TypedArray attributes = DualFramesAttachActivity.this.obtainStyledAttributes(AppAttributes.MyGallery);
            attributes.getResourceId(0, 0);
            attributes.recycle();
        }

        public int getCount() {
            return DualFramesAttachActivity.frameResIds.length;
        }

        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new ImageView is built on every call and convertView is ignored; FIT_XY stretches the
         * frame drawable to whatever size the Gallery gives the view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img = new ImageView(this.context);
            img.setImageResource(frameResIds[position]);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            return img;
        }
    }

    /**
     * One instance is attached to each of the four toolbar buttons. onClick compares the clicked
     * view with the stored button fields, so those fields have to be assigned before a click
     * arrives; onCreate assigns them before attaching the listeners.
     */
    public class ButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v == DualFramesAttachActivity.this.framesButton) {
                // Frames button: a fresh picker dialog is built on each press, holding a Gallery
                // of all frames and a Set button.
                final View dialogView = LayoutInflater.from(DualFramesAttachActivity.this).inflate(R.layout.dialog_gallery, null);

                DualFramesAttachActivity.this.galleryDialogBuilder = new AlertDialog.Builder(DualFramesAttachActivity.this).setView(dialogView).setTitle("Select Frame ...");
                Gallery frameGallery = dialogView.findViewById(R.id.gallerydlg);
                final Button setDialogButton = dialogView.findViewById(R.id.seldlgframe);

                frameGallery.setAdapter(new FrameGalleryAdapter(DualFramesAttachActivity.this.getApplicationContext()));
                // Scrolling the Gallery only records the index; nothing changes on screen until an
                // item is clicked or Set is pressed.
                frameGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        DualFramesAttachActivity.selectedFrameIndex = position;
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                // Clicking a thumbnail applies that frame at once and closes the dialog;
                // galleryDialog is assigned below before show, so it is set by the time a click
                // can arrive.
                frameGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DualFramesAttachActivity.selectedFrameIndex = position;
                        DualFramesAttachActivity.this.frameImageView.setBackgroundResource(DualFramesAttachActivity.frameResIds[DualFramesAttachActivity.selectedFrameIndex]);
                        DualFramesAttachActivity.this.galleryDialog.dismiss();
                    }
                });

                setDialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DualFramesAttachActivity.this.frameImageView.setBackgroundResource(DualFramesAttachActivity.frameResIds[DualFramesAttachActivity.selectedFrameIndex]);
                        DualFramesAttachActivity.this.galleryDialog.dismiss();
                    }
                });


                DualFramesAttachActivity.this.galleryDialog = DualFramesAttachActivity.this.galleryDialogBuilder.create();
                DualFramesAttachActivity.this.galleryDialog.show();

            } else if (v == DualFramesAttachActivity.this.saveButton) {

                // Indeterminate and not cancelable by the user. The code below closes it once the
                // file has been written or the write has failed.
                DualFramesAttachActivity.this.progressDialog = ProgressDialog.show(DualFramesAttachActivity.this, "Loading", "Please Wait...", true, false);

                // Save button: a background thread waits four seconds, then hands all view and
                // file work back to the UI thread, since views may only be touched there.
                final Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(4000);
                            DualFramesAttachActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    // Views are looked up again before capturing; the drawing
                                    // cache is enabled here and captureView turns it off after
                                    // copying.
                                    DualFramesAttachActivity.this.mainFrame = DualFramesAttachActivity.this.findViewById(R.id.mainframe);
                                    DualFramesAttachActivity.this.frameImageView = DualFramesAttachActivity.this.findViewById(R.id.frameImageView);
                                    DualFramesAttachActivity.this.mainFrame.setDrawingCacheEnabled(true);

                                    DualFramesAttachActivity.this.savedBitmap = DualFramesAttachActivity.this.captureView(DualFramesAttachActivity.this.mainFrame);

                                    File imgFile;
                                    try {
                                        // The output folder is named after the app_name string at
                                        // the external storage root. mkdirs does nothing when it
                                        // already exists, and if it cannot be made, the
                                        // FileOutputStream below throws into the catch.
                                        imgFile = new File(Environment.getExternalStorageDirectory() + "/" + DualFramesAttachActivity.this.getResources().getString(R.string.app_name) + "/");
                                        imgFile.mkdirs();

                                        // The name is the current time in milliseconds plus .jpg,
                                        // for example 1234567890123 becomes 1234567890123.jpg, so
                                        // saves made in different milliseconds get different
                                        // files.
                                        DualFramesAttachActivity.this.savedFileName = Long.toString(System.currentTimeMillis());
                                        DualFramesAttachActivity.this.savedFileName += ".jpg";

                                        imgFile = new File(imgFile, savedFileName);

                                        FileOutputStream out = new FileOutputStream(imgFile);
                                        DualFramesAttachActivity.this.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.flush();
                                        out.close();

                                        // Have the media scanner pick up the saved image right away
                                        String filePath[] = {imgFile.toString()};
                                        // With a null MIME type array the scanner works the type
                                        // out from the .jpg extension; the completion callback
                                        // does nothing.
                                        MediaScannerConnection.scanFile(DualFramesAttachActivity.this, filePath, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                    }
                                                });

                                        if (DualFramesAttachActivity.this.progressDialog != null) {
                                            DualFramesAttachActivity.this.progressDialog.cancel();
                                        }

                                        if (AdConfig.adsEnabled) showInterstitialAd();

                                        // The toast names only the folder, which is the app_name
                                        // value, not the full path.
                                        Toast.makeText(DualFramesAttachActivity.this.getApplicationContext(), "Image is Saved in  " + imgFile.getParentFile().getName(), Toast.LENGTH_SHORT).show();

                                    } catch (Exception e1) {
                                        // Any exception from creating the folder through showing
                                        // the success toast lands here: the dialog is closed and a
                                        // failure toast is shown.
                                        e1.printStackTrace();
                                        DualFramesAttachActivity.this.progressDialog.cancel();
                                        Toast.makeText(DualFramesAttachActivity.this.getApplicationContext(), "Unable to save Image", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    }
                });
                t.start();
            } else if (v == DualFramesAttachActivity.this.shareButton) {
                DualFramesAttachActivity.this.shareFrame();
            } else if (v == DualFramesAttachActivity.this.wallpaperButton) {
                DualFramesAttachActivity.this.showWallpaperDialog();
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dual_frame_attach);

        if (AdConfig.adsEnabled) {
            initAds(true);
        }

        // Display size is taken once here and later used to scale the wallpaper bitmap.
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        this.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        this.shareButton = findViewById(R.id.btnShare);
        this.textOnFrame = findViewById(R.id.textonframe);
        this.framesButton = findViewById(R.id.btnFrames);
        this.wallpaperButton = findViewById(R.id.btnSetWall);

        this.imageView1 = findViewById(R.id.moveImageView1);
        this.imageView2 = findViewById(R.id.moveImageView2);

        this.mainFrame = findViewById(R.id.mainframe);
        this.frameImageView = findViewById(R.id.frameImageView);

        imageView1.setOnTouchListener(new TransformTouchListener(this));
        imageView2.setOnTouchListener(new TransformTouchListener(this));

        Intent intent = getIntent();
        // These extra names are the ones DualGalleryImagesActivity puts; a missing path extra
        // gives null here.
        firstImagePath = intent.getStringExtra("dual_img_path1");
        secondImagePath = intent.getStringExtra("dual_img_path2");

        // The starting frame index defaults to 0 when the extra is absent and must lie within
        // frameResIds, or this indexing throws ArrayIndexOutOfBoundsException.
        frameImageView.setBackgroundResource(frameResIds[intent.getIntExtra("sel_frame_img", 0)]);

        // Both photos load with Glide's disk and memory caches turned off, so each load decodes
        // straight from the given path.
        RequestBuilder<Drawable> requestBuilder1 = Glide.with(this).load(firstImagePath);
        requestBuilder1.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true));
        requestBuilder1.into(imageView1);

        RequestBuilder<Drawable> requestBuilder2 = Glide.with(this).load(secondImagePath);
        requestBuilder2.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true));
        requestBuilder2.into(imageView2);

        // saveButton is found before any listener is attached, which ButtonClickListener's
        // identity checks rely on.
        this.saveButton = findViewById(R.id.btnSave);

        framesButton.setOnClickListener(new ButtonClickListener());
        shareButton.setOnClickListener(new ButtonClickListener());
        wallpaperButton.setOnClickListener(new ButtonClickListener());
        saveButton.setOnClickListener(new ButtonClickListener());

        // The view is centred on raw screen coordinates, so it follows the finger exactly only
        // when its parent starts at the screen origin.
        textOnFrame.setOnTouchListener(new View.OnTouchListener() {
            // Returning true for every action, ACTION_DOWN included, makes the view receive the
            // rest of the gesture, and only moves reposition it. Example: a touch at raw x 500 on
            // a view 200 pixels wide sets x to 400, centring the view under the finger.
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        v.setX(event.getRawX() - v.getWidth() / 2.0F);
                        v.setY(event.getRawY() - v.getHeight() / 2.0F);
                        break;
                }
                return true;
            }
        });
    }


    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Captures mainFrame and stretches it to the stored screen size without keeping its aspect
     * ratio, so a 1080 by 1500 capture becomes 1080 by 1920 on such a screen, then hands it to
     * WallpaperManager with suggested dimensions equal to the screen size.
     */
    public void setAsWallpaper() {
        try {
            this.mainFrame = findViewById(R.id.mainframe);

            Bitmap bitmap = Bitmap.createScaledBitmap(this.captureView(this.mainFrame), this.screenWidth, this.screenHeight, true);

            WallpaperManager myWallpaperManager1 = WallpaperManager.getInstance(this);
            myWallpaperManager1.setWallpaperOffsetSteps(1.0F, 1.0F);
            myWallpaperManager1.suggestDesiredDimensions(this.screenWidth, this.screenHeight);


            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                // An IOException from setBitmap is logged and shows the failure toast, as other
                // exceptions do through the outer catch.
                myWallpaperManager.setBitmap(bitmap);
                myWallpaperManager.suggestDesiredDimensions(this.screenWidth, this.screenHeight);
                Toast.makeText(this.getApplicationContext(), "Wallpaper Successfully Changed", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this.getApplicationContext(), "Unable to set Wallpaer", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            Toast.makeText(this.getApplicationContext(), "Unable to set Wallpaer", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The confirmation dialog cannot be dismissed by back or an outside touch, so one of its two
     * buttons has to be pressed; Yes runs setAsWallpaper on the UI thread before closing.
     */
    public void showWallpaperDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you want this photo frame as Wallpaper?");

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DualFramesAttachActivity.this.setAsWallpaper();
                DualFramesAttachActivity.this.wallpaperDialog.dismiss();

            }
        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DualFramesAttachActivity.this.wallpaperDialog.dismiss();
            }
        });

        this.wallpaperDialog = alertDialog.create();
        this.wallpaperDialog.show();
    }

    /**
     * Hold the most recent capture and file name from the Save button flow, the only code here
     * that assigns them.
     */
    Bitmap savedBitmap = null;
    String savedFileName;
}
