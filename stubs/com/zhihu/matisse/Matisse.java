// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: a small working replacement on the system's image picker (ACTION_GET_CONTENT, else ACTION_PICK).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry point, as in Matisse: Matisse.from(activity).choose(MimeType.ofImage())...forResult(code); in onActivityResult
 * obtainResult(data) gives the picked Uris and obtainPathResult(data) a readable file path for each.
 */
public final class Matisse {

    /** The application context, kept to turn picked content Uris into file paths (obtainPathResult has no context). */
    private static Context sAppContext;

    private final WeakReference<Activity> mActivity;
    private final WeakReference<Fragment> mFragment;

    private Matisse(Activity activity, Fragment fragment) {
        mActivity = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
        sAppContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.requireActivity(), fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes);
    }

    /** Starts the system picker; falls back to ACTION_PICK on the media store when nothing handles ACTION_GET_CONTENT. */
    void start(Intent getContent, Intent pick, int requestCode) {
        try {
            startForResult(getContent, requestCode);
        } catch (ActivityNotFoundException e) {
            startForResult(pick, requestCode);
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        Fragment fragment = mFragment.get();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            Activity activity = mActivity.get();
            if (activity != null) activity.startActivityForResult(intent, requestCode);
        }
    }

    /** The picked images: the result's data Uri, or every item of its ClipData when several were picked. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) return uris;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        }
        if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
        return uris;
    }

    /** A file path for each picked image: the file itself, the media store's path, or a copy in the cache. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            String path = path(uri);
            if (path != null) paths.add(path);
        }
        return paths;
    }

    private static String path(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (sAppContext == null) return null;
        ContentResolver resolver = sAppContext.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (RuntimeException ignored) {
            // no such column or provider: copy the content instead
        }
        File dir = new File(sAppContext.getCacheDir(), "matisse");
        File file = new File(dir, "picked-" + Math.abs(uri.toString().hashCode()));
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) return null;
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
