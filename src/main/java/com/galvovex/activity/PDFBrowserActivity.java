/*
 * Finds the device's PDF files through the media store, newest first, and lists their file names.
 * Tapping a row returns that file's full path to the caller as the "fileName" extra and closes the
 * screen. Both the paths field and the adapter's names list are filled in one loop, so a row's
 * position indexes both lists.
 */
package com.galvovex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvovex.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the PDF files on the device. Tapping one returns its absolute path as the "fileName" extra.
 */
public class PDFBrowserActivity extends AppCompatActivity {

    /**
     * Full paths, kept in the same order as the names shown, so a clicked position maps straight
     * to its path.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_browser);

        ArrayList<String> names = new ArrayList<>();
        // Only the DATA column is requested, so it is column 0 below, and the selection keeps only
        // rows whose MIME type is application/pdf.
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA},
                MediaStore.Files.FileColumns.MIME_TYPE + "=?", new String[]{"application/pdf"},
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        // ContentResolver.query can return null; the list then stays empty and the empty view is
        // shown instead.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                // getName keeps only the last path segment, so "/storage/docs/report.pdf" is shown
                // as "report.pdf".
                names.add(new File(cursor.getString(0)).getName());
            }
            cursor.close();
        }

        ListView list = (ListView) findViewById(R.id.pdf_browser_list);
        list.setEmptyView(findViewById(R.id.pdf_browser_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list row and the path share one index because names and paths were appended
                // together.
                setResult(RESULT_OK, new Intent().putExtra("fileName", paths.get(position)));
                finish();
            }
        });
    }
}
