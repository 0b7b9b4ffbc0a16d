/*
 * Lets the user pick up to a configured number of images or videos from the device media store and
 * returns their content URIs. onCreate reads a MediaPicker.Config, loads the matching media on a
 * background thread and shows it in a three-column grid. The grid's check callbacks enforce the
 * limit and update the title count. Tapping an item opens MediaPickerPreviewActivity through
 * PreviewMediaContract. The item list travels there and back through the static itemsTmp fields of
 * the two activities rather than the Intent, so both screens work on the same MediaItem objects.
 * Done returns the checked URIs; back and home return an empty list, both with RESULT_OK.
 */
package com.lannonex.communityassistant.ui.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.databinding.MediaPickerActivityBinding;

import java.util.ArrayList;

/**
 * 图片选择器，必须使用startActivityForResult
 */
public class MediaPickerActivity extends AppCompatActivity {
    /**
     * KEY_CONFIG carries the Parcelable Config in; SELECTED_ITEMS carries the result list of Uri
     * out; PREVIEW_INDEX and SELECTION_COUNT_LIMIT are passed to and from the preview.
     */
    public static final String KEY_CONFIG = "key_config";
    public static final String SELECTED_ITEMS = "selected_items";
    public static final String SELECTION_COUNT_LIMIT = "selection_count_limit";
    public static final String RETURN_DIRECTLY = "return_directly";
    public static final String PREVIEW_ITEMS = "preview_items";
    public static final String PREVIEW_INDEX = "preview_index";
    /**
     * Handoff slot that the preview writes when it finishes and that
     * PreviewMediaContract.parseResult reads and then clears.
     */
    public static ArrayList<MediaItem> itemsTmp;
    /**
     * Replaced wholesale by the background query and by preview results; the checked state lives
     * on the MediaItem objects themselves.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();
    /**
     * The default of 9 is overwritten from the Config in onCreate.
     */
    private int selectCountLimit = 9;
    private MediaPickerActivityBinding viewBinding;
    private ActivityResultLauncher<PreviewMediaContract.Data> previewLauncher;

    /**
     * Starts the picker for a result; the caller reads SELECTED_ITEMS from the returned Intent in
     * onActivityResult under requestCode.
     */
    public static void startActivity(Activity context, int requestCode, MediaPicker.Config config) {
        Intent intent = new Intent(context, MediaPickerActivity.class);
        intent.putExtra(KEY_CONFIG, config);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Precondition: the Intent carries KEY_CONFIG, as startActivity arranges.
        MediaPicker.Config config = getIntent().getParcelableExtra(KEY_CONFIG);
        selectCountLimit = config.getMaxSelectCount();
        // Runs before the query finishes, so the title first reads 0 over the limit.
        refreshTitle();

        viewBinding = MediaPickerActivityBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());

        RecyclerView recyclerView = viewBinding.recyclerView;
        MediaPickerRecyclerViewAdapter adapter = new MediaPickerRecyclerViewAdapter(config.getMediaType(), new ArrayList<>());

        adapter.setItemCallbacks(new MediaPickerRecyclerViewAdapter.ItemCallbacks() {
            @Override
            public void onItemCheckedChanged(int position, boolean isChecked) {
                // Ignores positions outside the current list.
                if (items.size() <= position) {
                    return;
                }
                // Counts items already checked; when ticking, the new item is still unchecked, so
                // with a limit of 9 and 9 checked the tenth tick is refused, reverted and
                // announced with a toast. Unchecking is never refused.
                int counter = 0;
                for (MediaItem item : items) {
                    if (item.isChecked()) {
                        counter++;
                    }
                }
                if (counter >= selectCountLimit && isChecked) {
                    items.get(position).setChecked(false);
                    // Pushes the reverted item back to the adapter so its view drops the tick.
                    adapter.setMediaItem(items.get(position), position);
                    Toast.makeText(MediaPickerActivity.this, "最多选择" + selectCountLimit + "张", Toast.LENGTH_SHORT).show();
                } else {
                    items.get(position).setChecked(isChecked);
                    adapter.setMediaItem(items.get(position), position);
                    refreshTitle();
                }
            }

            @Override
            public void onItemCreateClick(MediaItem.MediaType mediaType) {

            }

            @Override
            public void onItemPreviewClick(int position) {
                if (items.size() <= position) {
                    return;
                }
                startPreview(position);
            }
        });
        // Three columns with vertical scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Registered in onCreate because activity result launchers must be registered before the
        // activity starts.
        previewLauncher = registerForActivityResult(new PreviewMediaContract(), new ActivityResultCallback<PreviewMediaContract.Data>() {
            @Override
            public void onActivityResult(PreviewMediaContract.Data result) {
                // Null when the preview ended without a result; it changed the same items, if any.
                if (result != null) {
                    // The preview hands back the list it was given, normally this same object; the
                    // adapter and title are then refreshed to show ticks made in the preview.
                    items = result.getItems();
                }
                adapter.setMediaItems(items);
                refreshTitle();
            }
        });

        // MediaStore queries can be slow, so they run off the main thread, and the list reaches
        // the adapter only on the UI thread.
        new Thread(() -> {
            if (config.getMediaType() == MediaItem.MediaType.Video) {
                items = queryVideo();
            } else {
                items = queryImages();
            }
            runOnUiThread(() -> adapter.setMediaItems(items));
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.media_picker_options_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.optionDone) {
            // Done returns whatever is checked in the full list.
            returnWithData(items);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Home returns an empty selection with RESULT_OK rather than RESULT_CANCELED, so
            // callers see zero URIs.
            returnWithData(new ArrayList<>());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        returnWithData(new ArrayList<>());
    }

    /**
     * Queries external images newest first, skipping rows of size 0, and builds one MediaItem per
     * row with a content URI made from the row id.
     */
    private ArrayList<MediaItem> queryImages() {
        ArrayList<MediaItem> items = new ArrayList<>();
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE},
                MediaStore.Images.Media.SIZE + ">0",
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                // A value with fewer than 13 digits is taken as seconds and scaled, so a 10-digit
                // seconds value becomes a 13-digit millisecond value.
                if (String.valueOf(dateAdded).length() < 13) {
                    dateAdded *= 1000L; //convert to timestamp
                }
                String mime = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                // This id-based content URI is what returnWithData hands back to the caller.
                Uri rawUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        .buildUpon()
                        .appendPath(String.valueOf(id))
                        .build();
                MediaItem mediaItem = new MediaItem(MediaItem.MediaType.Image, data, dateAdded, displayName, mime, rawUri);
                items.add(mediaItem);
            }
            // A null cursor yields an empty list.
            cursor.close();
        }
        return items;
    }

    /**
     * Same steps as queryImages, for the video table, tagging each item as Video.
     */
    private ArrayList<MediaItem> queryVideo() {
        ArrayList<MediaItem> items = new ArrayList<>();
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media._ID, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE},
                MediaStore.Video.Media.SIZE + ">0",
                null,
                MediaStore.Video.Media.DATE_ADDED + " DESC"
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                if (String.valueOf(dateAdded).length() < 13) {
                    dateAdded *= 1000L; //convert to timestamp
                }
                String mime = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                Uri rawUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        .buildUpon()
                        .appendPath(String.valueOf(id))
                        .build();
                MediaItem mediaItem = new MediaItem(MediaItem.MediaType.Video, data, dateAdded, displayName, mime, rawUri);
                items.add(mediaItem);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Shows the checked count over the limit, for example 3 of 9.
     */
    private void refreshTitle() {
        int selectedCount = 0;
        for (MediaItem item : items) {
            if (item.isChecked()) selectedCount++;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("已选择" + selectedCount + "/" + selectCountLimit);
        }
    }

    private void startPreview(int position) {
        // Passes the live list and the limit; the tapped position becomes the preview's starting
        // page.
        previewLauncher.launch(new PreviewMediaContract.Data(items, position, false, selectCountLimit));
    }

    /**
     * Collects the URIs of checked items in list order; an empty result still returns RESULT_OK,
     * after a toast saying nothing was selected.
     */
    private void returnWithData(ArrayList<MediaItem> items) {
        Intent intent = new Intent();
        ArrayList<Uri> selectedItems = new ArrayList<>();
        for (MediaItem item : items) {
            if (item.isChecked()) {
                selectedItems.add(item.getUri());
            }
        }
        intent.putParcelableArrayListExtra(SELECTED_ITEMS, selectedItems);
        if (selectedItems.size() == 0) {
            Toast.makeText(MediaPickerActivity.this, "未选择图片", Toast.LENGTH_SHORT).show();
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sends the list through MediaPickerPreviewActivity.itemsTmp and the index and limit as
     * extras; receives the list through MediaPickerActivity.itemsTmp and the last page index
     * through PREVIEW_INDEX.
     */
    static class PreviewMediaContract extends ActivityResultContract<PreviewMediaContract.Data, PreviewMediaContract.Data> {

        @Override
        public Intent createIntent(@NonNull Context context, Data input) {
            Intent intent = new Intent(context, MediaPickerPreviewActivity.class);
            MediaPickerPreviewActivity.itemsTmp = input.getItems();
            intent.putExtra(PREVIEW_INDEX, input.getPageIndex());
            intent.putExtra(SELECTION_COUNT_LIMIT, input.getSelectionCountLimit());
            return intent;
        }

        @Override
        public Data parseResult(int resultCode, @Nullable Intent intent) {
            // Anything but RESULT_OK with an Intent yields null, which the callback treats as no
            // new list.
            if (intent != null && resultCode == RESULT_OK) {
                ArrayList<MediaItem> items = MediaPickerActivity.itemsTmp;
                if (items != null) {
                    // Reading clears the slot so a later parse cannot pick up the same list; an
                    // empty slot yields an empty list.
                    MediaPickerActivity.itemsTmp = null;
                } else {
                    items = new ArrayList<>();
                }
                int pageIndex = intent.getIntExtra(PREVIEW_INDEX, 0);
                return new Data(items, pageIndex);
            }
            return null;
        }

        /**
         * Carries the list, page index and limit in both directions; the two-argument form is used
         * for results and sets the limit to 9.
         */
        static class Data {
            private ArrayList<MediaItem> items;
            private int pageIndex;
            private boolean returnDirectly;
            private int selectionCountLimit;

            public Data(ArrayList<MediaItem> items, int pageIndex, boolean returnDirectly, int selectionCountLimit) {
                this.items = items;
                this.pageIndex = pageIndex;
                this.returnDirectly = returnDirectly;
                this.selectionCountLimit = selectionCountLimit;
            }

            public Data(ArrayList<MediaItem> items, int pageIndex) {
                this.items = items;
                this.pageIndex = pageIndex;
                this.returnDirectly = false;
                this.selectionCountLimit = 9;
            }

            public ArrayList<MediaItem> getItems() {
                return items;
            }

            public void setItems(ArrayList<MediaItem> items) {
                this.items = items;
            }

            public int getPageIndex() {
                return pageIndex;
            }

            public void setPageIndex(int pageIndex) {
                this.pageIndex = pageIndex;
            }

            public boolean isReturnDirectly() {
                return returnDirectly;
            }

            public void setReturnDirectly(boolean returnDirectly) {
                this.returnDirectly = returnDirectly;
            }

            public int getSelectionCountLimit() {
                return selectionCountLimit;
            }

            public void setSelectionCountLimit(int selectionCountLimit) {
                this.selectionCountLimit = selectionCountLimit;
            }
        }
    }

}
