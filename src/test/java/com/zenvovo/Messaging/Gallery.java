/*
 * Gives tests a media store and two photo apps. install registers this provider under the
 * MediaStore authority and adds a camera activity and a picker activity to Robolectric's package
 * manager, with the filters that the app's intents match. Rows live in a static list shared by
 * every instance and cleared by onCreate. insert hands out the next id, names a file under
 * external DCIM, and registers stream suppliers for both the row Uri and the FileProvider Uri of
 * that file. add and write then fill that file with a JPEG made by ImageIO, and orientation edits
 * its EXIF.
 */
package com.zenvovo.Messaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The device's photo side, which Robolectric lacks: the media store's image table (rows with an
 * _ID and the file in _data, files under the external storage), a camera app and a gallery app
 * that answer the intents the app sends them.
 */
public class Gallery extends ContentProvider {

    public static final ComponentName CAMERA = new ComponentName("com.example.camera", "com.example.camera.Capture");
    public static final ComponentName PICKER = new ComponentName("com.example.gallery", "com.example.gallery.Pick");

    /**
     * Each row is {id as a String, file path, title or null}. The id is a String so it compares
     * directly with Uri.getLastPathSegment and with the delete selection.
     */
    private static final List<Object[]> _rows = new ArrayList<>();    // {_id, _data, title}
    /**
     * onCreate does not reset this counter, so ids keep rising within one JVM and a new row never
     * reuses an earlier id.
     */
    private static long _nextId = 1;

    /** Registers the media store and the two apps. */
    public static void install() {
        // Creating the provider runs onCreate, which clears any rows left from before.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        app(CAMERA, "Camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        try {
            pick.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        app(PICKER, "Gallery", pick);
    }

    private static void app(ComponentName name, String label, IntentFilter filter) {
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(name);
        info.nonLocalizedLabel = label;
        // Implicit intents sent to startActivity carry CATEGORY_DEFAULT, so a filter without it
        // would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /** A photo of that size taken earlier: its content Uri. */
    public static Uri add(int width, int height) {
        // The insert goes through the resolver to insert below, which makes the row and its stream
        // suppliers. add passes no title, so the row's title is null.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        write(uri, width, height);
        return uri;
    }

    /** What the camera does with its EXTRA_OUTPUT: writes a JPEG of that size there. */
    public static void write(Uri uri, int width, int height) {
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write(jpeg(width, height));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera's EXIF orientation tag on a photo (ExifInterface.ORIENTATION_*). */
    public static void orientation(Uri uri, int orientation) {
        // Only a media row Uri matches: its last segment must equal the id, e.g.
        // .../images/media/3 for row "3". A Uri with no matching row changes nothing.
        for (Object[] row : _rows)
            if (row[0].equals(uri.getLastPathSegment()))
                try {
                    ExifInterface exif = new ExifInterface((String) row[1]);
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                    exif.saveAttributes();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
    }

    /** A JPEG of that size. */
    public static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static int count() {
        return _rows.size();
    }

    @Override
    public boolean onCreate() {
        _rows.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The Uri, selection and sort order are ignored, so every row comes back. _data and title
        // are filled by column name, and any other column is given the id.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : _rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? row[1] : MediaStore.MediaColumns.TITLE.equals(projection[i]) ? row[2] : row[0];
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 and name the file, e.g. the third insert makes DCIM/IMG_3.jpg. mkdirs
        // lets write create the file later.
        long id = _nextId++;
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + id + ".jpg");
        _rows.add(new Object[] { String.valueOf(id), file.getPath(), values.getAsString(MediaStore.MediaColumns.TITLE) });
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // Streams of the row and of the app's FileProvider Uri for its file (Robolectric's file
        // descriptors can't be closed on this JVM, so neither provider opens the file itself).
        Application app = RuntimeEnvironment.getApplication();
        for (Uri stream : new Uri[] { row, FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file) }) {
            // Each call opens a new stream on the file, so it can be written and read back many
            // times. Reading before any write throws IllegalStateException.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(stream, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            shadowOf(app.getContentResolver()).registerOutputStreamSupplier(stream, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        return row;
    }

    /** Only the form the app uses: "_id=<n>". */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int deleted = 0;
        for (Iterator<Object[]> i = _rows.iterator(); i.hasNext(); )
            if (selection.replace(" ", "").equals(MediaStore.MediaColumns._ID + "=" + i.next()[0])) {
                i.remove();
                deleted++;
            }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports image/jpeg, the format that write stores.
        return "image/jpeg";
    }
}
