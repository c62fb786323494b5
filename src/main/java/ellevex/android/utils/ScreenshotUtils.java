/*
 * Draws a view into a bitmap, writes the bitmap as a PNG file and shares that file through a
 * chooser. The three static methods are meant to be used in that order: captureView makes the
 * bitmap for saveBitmap, and the File it returns goes to shareImage.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.bundesliga6.R;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ScreenshotUtils {


    private static final String logTag = "m";

    /**
     * The bitmap matches the view's current size, so the view must already be laid out; a zero
     * width or height makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap captureView (View view) {
        Bitmap bitmap = Bitmap.createBitmap (view.getWidth (),
                view.getHeight (), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas (bitmap);
        view.draw (canvas);
        return bitmap;
    }

    /**
     * Creates missing directories and writes the PNG only when no file of that name exists; an
     * existing file is returned untouched. After an IOException the result is null only if the
     * failure came before the File was created, and otherwise that File is returned.
     */
    public static File saveBitmap(String path, String fileName, Bitmap bitmapImage){

        FileOutputStream fos = null;
        File file = null;
        try {

            File directory = new File(path);

            if (!directory.exists()){

                directory.mkdirs();

            }

            file = new File(directory, fileName);
            AppLog.logTrace(logTag, "°°Trying to save file " + file + " into local storage");

            if (!file.exists()) {

                file.createNewFile();

                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 95 has no effect on the output.
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 95, fos);
                fos.flush();
            }

            else {

                AppLog.logTrace(logTag, "°°File " + fileName + " already exists in local storage");
            }


            return file;

        } catch (IOException e) {

            AppLog.logError(logTag, "°°Can't save bitmap " + fileName + " into local storage", e);
            FirebaseCrash.report(e);

        }

        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                    AppLog.logError(logTag, "°°Can't close FileOutputStream", e);

                }

            }

        }

        return file;
    }

    /**
     * The file is shared as a content URI from PhotoProvider, with a read grant so the receiving
     * app can open it. The URL is added as text only when it is not empty.
     */
    public static void shareImage(Context context, String url, File file, String title){

        Uri uri = PhotoProvider.getPhotoUri(file);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_betslip));
        if (!TextUtils.isEmpty(url)){

            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, title));

    }



}
