package com.galvovex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil {

    /**
     * Returns a file Uri of the image turned upright by its EXIF orientation: the file itself when
     * it needs no turn, else a rotated copy in the cache folder. filePath may be "", then the path
     * is looked up from the Uri. The Uri is returned unchanged when no file can be read.
     */
    public static Uri getImageRotated(Context context, Uri source, String filePath) {
        String path = StringUtil.checkNullString(filePath).isEmpty()
                ? FunctionUtil.getRealPathFromURI(context, source) : filePath;
        if (path == null)
            return source;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0)
                return Uri.fromFile(new File(path));

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            File out = File.createTempFile("rotated", ".jpg", context.getCacheDir());
            FileOutputStream stream = new FileOutputStream(out);
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
            bitmap.recycle();
            rotated.recycle();
            return Uri.fromFile(out);
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        }
    }
}
