/*
 * Queries the media store once in onCreate for image ids and file paths, newest added first, and
 * fills two parallel lists that the grid adapter reads by position. A tap toggles that picture's
 * path in the selected list and keeps its id alongside, until maxCount paths are chosen. The grid
 * is redrawn after each tap so selected thumbnails show half-transparent. OK returns both selected
 * lists as the result and finishes; leaving any other way sets no result here.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/**
 * Picks up to MAX_COUNT of the device's pictures (newest first, in "column" columns; gifs only with
 * SHOW_GIF). Starts from SELECTED_PHOTOS/SELECTED_PHOTO_IDS and hands back the chosen paths and media ids
 * under the same names.
 */
public class PhotoPickerActivity extends BaseActivity {

    /**
     * paths and ids stay index-aligned because each cursor row fills both.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<Integer> ids = new ArrayList<>();
    /**
     * The caller's earlier picks are kept and may include paths outside this query. The two
     * selected lists are paired by index.
     */
    private ArrayList<String> selectedPaths;
    private ArrayList<Integer> selectedIds;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults are up to 9 pictures, 4 columns and no gifs.
        maxCount = intent.getIntExtra("MAX_COUNT", 9);
        selectedPaths = intent.getStringArrayListExtra("SELECTED_PHOTOS");
        selectedIds = intent.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        loadPhotos(intent.getBooleanExtra("SHOW_GIF", false));

        GridView grid = new GridView(this);
        grid.setNumColumns(intent.getIntExtra("column", 4));
        PhotoAdapter adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Selection is keyed by path. Removing takes the id at the same index, and the size
            // check covers a caller-given id list shorter than the path list.
            int index = selectedPaths.indexOf(paths.get(position));
            if (index >= 0) {
                selectedPaths.remove(index);
                if (index < selectedIds.size()) {
                    selectedIds.remove(index);
                }
            } else if (selectedPaths.size() < maxCount) {
                selectedPaths.add(paths.get(position));
                selectedIds.add(ids.get(position));
            }
            adapter.notifyDataSetChanged();
        });
        Button okBtn = new Button(this);
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", selectedPaths)
                    .putIntegerArrayListExtra("SELECTED_PHOTO_IDS", selectedIds));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(okBtn);
        setContentView(root);
    }

    private void loadPhotos(boolean showGif) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // Without gifs, the selection filters out rows whose mime type is image/gif.
        String selection = showGif ? null : MediaStore.Images.Media.MIME_TYPE + " != ?";
        String[] args = showGif ? null : new String[]{"image/gif"};
        // try-with-resources closes the cursor, and a null cursor ends the loop at once. Column 0
        // is the id and column 1 the path, following the columns array.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
                paths.add(cursor.getString(1));
            }
        } catch (SecurityException e) {
            showToast(e.getMessage());
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ids.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cells are at least as tall as one column is wide; for example, an 800-pixel grid in
            // 4 columns gives 200. Math.max keeps the divisor at least 1.
            imageView.setMinimumHeight(parent.getWidth() / Math.max(1, ((GridView) parent).getNumColumns()));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each side, so a 4000x3000 photo becomes about 500x375,
            // keeping thumbnails small in memory.
            options.inSampleSize = 8;
            imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
            // Selected pictures are drawn at half opacity.
            imageView.setAlpha(selectedPaths.contains(paths.get(position)) ? 0.5f : 1f);
            return imageView;
        }
    }
}
