/*
 * Loads every video row from the media store once, in onCreate, into the videos list. That list is
 * shared by the adapter, the tap handler and the done handler, so all three work on the same Image
 * objects. The tap handler flips isSelected in place and keeps selectedCount in step, and the done
 * handler collects the flagged entries.
 */
package com.galvovex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.darsh.multipleimageselect.models.Image;
import com.galvovex.R;
import com.galvovex.adapter.VideoPickerAdapter;

import java.util.ArrayList;

/**
 * Shows the device's videos in a grid, lets the user select up to the "limit" extra of them, and
 * returns the selected ones as the "images" extra, like the library's AlbumSelectActivity does for
 * images.
 */
public class AlbumVideoActivity extends AppCompatActivity {

    /**
     * The adapter draws from this list, and the two handlers read it; entries are changed in place
     * and never copied.
     */
    private final ArrayList<Image> videos = new ArrayList<>();
    /**
     * Count of entries whose isSelected is true, kept by the tap handler so the limit check needs
     * no rescan.
     */
    private int selectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_video);
        // Defaults to 10 when the caller sets no "limit" extra.
        final int limit = getIntent().getIntExtra("limit", 10);

        // The projection's column order fixes the indexes 0, 1 and 2 read below; rows come newest
        // first.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // query can return null, and then videos stays empty and the grid shows nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videos.add(new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2), false));
            }
            cursor.close();
        }

        final VideoPickerAdapter adapter = new VideoPickerAdapter(this, videos);
        // Passes a third of the screen width, e.g. 360 for a 1080-pixel-wide screen.
        adapter.setLayoutParams(getResources().getDisplayMetrics().widthPixels / 3);
        GridView grid = (GridView) findViewById(R.id.album_video_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image video = videos.get(position);
                // Deselecting is always allowed, but selecting only while below the limit. With
                // limit 3 and three selected, a tap on an unselected video is ignored.
                if (video.isSelected || selectedCount < limit) {
                    video.isSelected = !video.isSelected;
                    selectedCount += video.isSelected ? 1 : -1;
                    // Redraws the grid so the toggled cell shows its new state.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        findViewById(R.id.album_video_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result keeps the grid's order, newest first, not the order of the taps.
                ArrayList<Image> selected = new ArrayList<>();
                for (Image video : videos) {
                    if (video.isSelected) {
                        selected.add(video);
                    }
                }
                // RESULT_OK is set even when nothing was selected; the list is then empty.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", selected));
                finish();
            }
        });
    }
}
