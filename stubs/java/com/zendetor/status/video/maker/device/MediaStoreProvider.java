// Stand-in for the device's media store (the provider behind MediaStore, authority "media"),
// which Robolectric lacks. It answers queries on MediaStore.Images.Media, Audio.Media, Video.Media
// and Files with the pictures, audio and video files found in one folder of the device (and its
// subfolders), read from the files themselves: name, path, size, MIME type, width, height,
// duration and dates. Selections are not parsed (the app passes none); a sort order on one column,
// ASC or DESC, is honoured. Files can be opened through their content Uri.
package com.zendetor.status.video.maker.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    public static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED};

    private final File folder;
    /** One id per path for the provider's life, as the media store keeps them. */
    private final Map<String, Long> ids = new HashMap<>();

    public MediaStoreProvider(File folder) {
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/<volume>/<images|audio|video|file>/media[/<id>]
        List<String> segments = uri.getPathSegments();
        String table = segments.size() > 1 ? segments.get(1) : "file";
        long id = segments.size() > 3 ? Long.parseLong(segments.get(3)) : -1;
        List<Object[]> rows = new ArrayList<>();
        for (File file : scan(table)) {
            if (id == -1 || id == idOf(file)) {
                rows.add(row(file));
            }
        }
        sort(rows, sortOrder);
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int index = Arrays.asList(COLUMNS).indexOf(columns[i]);
                values[i] = index >= 0 ? row[index] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        for (File file : scan("file")) {
            if (idOf(file) == id) {
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 3) {
            Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
            String type = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            return type;
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** The media files of the folder whose MIME type belongs to the table ("file": all of them). */
    private List<File> scan(String table) {
        List<File> found = new ArrayList<>();
        collect(folder, table, found);
        Collections.sort(found);
        return found;
    }

    private void collect(File dir, String table, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String type = MediaProbe.mimeType(file.getName());
            if (file.isDirectory()) {
                collect(file, table, found);
            } else if (type != null && (table.equals("file") || type.startsWith(table.replace("images", "image") + "/"))) {
                found.add(file);
            }
        }
    }

    private synchronized long idOf(File file) {
        Long id = ids.get(file.getAbsolutePath());
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(file.getAbsolutePath(), id);
        }
        return id;
    }

    private Object[] row(File file) {
        String type = MediaProbe.mimeType(file.getName());
        MediaProbe probe = new MediaProbe();
        if (type.startsWith("image/")) {
            probe = MediaProbe.probeImage(file.getPath());
        } else {
            try {
                probe = MediaProbe.probe(file.getPath());
            } catch (IOException e) {
                // A file FFmpeg cannot read is listed without duration or size, as a scanner does.
            }
        }
        String name = file.getName();
        long seconds = file.lastModified() / 1000;
        return new Object[]{idOf(file), name, file.getAbsolutePath(), file.length(), type, probe.width, probe.height,
                type.startsWith("image/") ? null : probe.durationMs,
                name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name, seconds, seconds};
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void sort(List<Object[]> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        String[] parts = sortOrder.trim().split("\\s+");
        int index = Arrays.asList(COLUMNS).indexOf(parts[0]);
        if (index < 0) {
            return;
        }
        Comparator<Object[]> comparator = Comparator.comparing(row -> (Comparable) row[index],
                Comparator.nullsFirst(Comparator.naturalOrder()));
        if (parts.length > 1 && parts[1].equalsIgnoreCase("DESC")) {
            comparator = comparator.reversed();
        }
        rows.sort(comparator);
    }
}
