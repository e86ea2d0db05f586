/*
 * Decodes the picked image in two passes, first only its bounds and then a subsampled bitmap, so
 * large photos load at reduced size. It then cuts the centred square into cropped, which the
 * preview shows and the done button writes to a timestamped JPEG. A read or write failure finishes
 * without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.galvovex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.galvovex.R;
import com.galvovex.application.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the image given as the intent data to its centred square and, on confirm, saves it as a
 * JPEG under DCIM/CACHE_FOLDER. The result carries the file's path relative to DCIM as the
 * "fileName" extra.
 */
public class CropImageActivity extends AppCompatActivity {

    /**
     * Target for the shorter side, from which inSampleSize is derived.
     */
    private static final int MAX_SIZE = 1024;

    /**
     * Filled in onCreate, and compressed by the done handler.
     */
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        try {
            Uri uri = getIntent().getData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels. The
            // stream is reopened for the second pass because the first one consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            if (in != null) in.close();
            // Integer division: 4000x3000 gives 3000 / 1024 = 2, which halves it to 2000x1500. A
            // shorter side under 2048 gives 1, the full size.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / MAX_SIZE);
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap source = BitmapFactory.decodeStream(in, null, options);
            if (in != null) in.close();
            // decodeStream returns null for data it cannot decode.
            if (source == null) {
                finish();
                return;
            }
            // For 2000x1500 the size is 1500, the x offset 250 and the y offset 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            cropped = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }

        ((ImageView) findViewById(R.id.crop_image_preview)).setImageBitmap(cropped);

        findViewById(R.id.crop_image_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is relative to DCIM, and the millisecond timestamp keeps successive
                // saves apart.
                String fileName = Config.CACHE_FOLDER + File.separator + "Crop_" + System.currentTimeMillis() + ".jpg";
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
                // Creates CACHE_FOLDER when missing. If that fails, FileOutputStream throws and
                // the catch below finishes.
                file.getParentFile().mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    finish();
                    return;
                }
                // Only the DCIM-relative name is returned, so the caller resolves it against DCIM.
                setResult(RESULT_OK, new Intent().putExtra("fileName", fileName));
                finish();
            }
        });
    }
}
