package com.galvovex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.entities.AttachmentsEntity;

/**
 * Shows one image: the path or URL passed as the "image" extra, or the image of the
 * AttachmentsEntity passed as the "attachments" extra.
 */
public class PhotoViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        String image = getIntent().getStringExtra("image");
        if (image == null) {
            image = ((AttachmentsEntity) getIntent().getSerializableExtra("attachments")).getImageUrl();
        }

        Glide.with(this).load(image).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                .into((ImageView) findViewById(R.id.photo_viewer_image));
    }
}
