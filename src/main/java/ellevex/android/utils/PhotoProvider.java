package ellevex.android.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.bundesliga6.R;

import java.io.File;

import ellevex.android.app.ElleVexApplication;

/**
 * The app's FileProvider; its paths (res/xml/provider_paths.xml) cover the screenshot and camera
 * folders.
 */
public class PhotoProvider extends FileProvider {

    public static Uri getPhotoUri(File file) {
        Context context = ElleVexApplication.getInstance();
        return getUriForFile(context, context.getString(R.string.file_provider_authority), file);
    }
}
