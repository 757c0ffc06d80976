/*
 * Shows the ten dual-photo frames in a Gallery so the user can pick one for the two photo paths
 * the screen was started with. It then starts DualFramesAttachActivity with both paths and the
 * picked index and finishes itself. The paths arrive as intent extras and are passed on unchanged.
 * The selection lives in the static selectedIndex, which the Gallery's selection listener updates
 * and the select button reads.
 */
package com.draladex.photoframes.dual;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draladex.photoframes.AppAttributes;
import com.draladex.photoframes.BaseActivity;
import com.draladex.photoframes.utils.AdConfig;
import com.trendx.flower.garden.flowerphotoframeshd.R;

public class DualGalleryImagesActivity extends BaseActivity {
    /**
     * Has to list the same frames in the same order as DualFramesAttachActivity.frameResIds,
     * because only the index crosses over and is used there to pick the drawable.
     */
    public static Integer[] frameResIds = {R.drawable.dual_photo01, R.drawable.dual_photo02, R.drawable.dual_photo03, R.drawable.dual_photo04, R.drawable.dual_photo05, R.drawable.dual_photo06, R.drawable.dual_photo07, R.drawable.dual_photo08, R.drawable.dual_photo09, R.drawable.dual_photo10};

    /**
     * Read from the incoming intent in onCreate and forwarded as is; null when an extra is
     * missing.
     */
    public static String imagePath1, imagePath2;

    /**
     * Last position reported by the Gallery's selection listener; being static it keeps its value
     * across instances.
     */
    public static int selectedIndex;

    ImageView selectButton;

    private void launchFrameAttach() {
        startActivity(new Intent(this, DualFramesAttachActivity.class).putExtra("dual_img_path1", imagePath1)
                .putExtra("dual_img_path2", imagePath2).putExtra("sel_frame_img", selectedIndex));
        // finish removes this picker from the back stack, so going back from the frame screen
        // skips it.
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_images_gallery);

        if (AdConfig.adsEnabled) {
            initAdView(R.id.rootViewGroup);
        }

        Intent intent = getIntent();
        imagePath1 = intent.getStringExtra("dual_img_path1");
        imagePath2 = intent.getStringExtra("dual_img_path2");

        selectButton = findViewById(R.id.btnSelect);

        Gallery imagesGallery = findViewById(R.id.listGallery);
        imagesGallery.setAdapter(new ImageGalleryAdapter(this));
        imagesGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DualGalleryImagesActivity.selectedIndex = position;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DualGalleryImagesActivity.this.launchFrameAttach();
            }
        });
    }

    public class ImageGalleryAdapter extends BaseAdapter {
        private Context context;

        public ImageGalleryAdapter(Context c) {
            this.context = c;
            TypedArray attributes = DualGalleryImagesActivity.this.obtainStyledAttributes(AppAttributes.MyGallery);
            attributes.getResourceId(0, 0);
            attributes.recycle();
        }

        public int getCount() {
            return DualGalleryImagesActivity.frameResIds.length;
        }

        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call builds a new ImageView, ignoring convertView, and loads the frame through
         * Glide with both caches off. The padding is 10 pixels left, 30 top, 30 right and 10
         * bottom.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img = new ImageView(this.context);

            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(frameResIds[position]);
            requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true));
            requestBuilder.into(img);

            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            img.setPadding(10, 30, 30, 10);
            return img;
        }
    }
}
