/*
 * Exercises the image picker under Robolectric: rows inserted into the MediaStore provider become
 * grid cells, toggling cells keeps the selection limit and the count in the title, and the preview
 * activity can change the selection and return it. The first test carries the result back through
 * MainActivity to the bridge call, which answers with a JSON list of the selected URIs. The second
 * checks that the preview survives recreation and that a preview ending without a result changes
 * nothing. Each activity is built by hand from the intent a shadow recorded, and results are fed
 * back with receiveResult, so every hop is driven explicitly.
 */
package com.lannonex.communityassistant.ui.mediapicker;

import static com.lannonex.communityassistant.MainPage.await;
import static com.lannonex.communityassistant.MainPage.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Null until the RecyclerView has bound that position, which is why tests wait for a cell
     * before touching it.
     */
    private static RecyclerView.ViewHolder cell(MediaPickerActivity picker, int position) {
        return ((RecyclerView) picker.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
    }

    private static void toggle(MediaPickerActivity picker, int position) {
        // selectArea toggles selection, while the image view opens the preview instead.
        cell(picker, position).itemView.findViewById(R.id.selectArea).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchImagePickerSelectsUpToLimitPreviewsAndReturnsSelection() throws Exception {
        // rows in Robolectric's MediaStore provider
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.SIZE, 1024);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Without this grant the picker could not read the image rows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = MainPage.start(null).get();
        // begin runs the bridge call with a limit of 2, and the FutureTask later holds the JSON
        // string it answers with.
        FutureTask<String> answer = MainPage.begin(() -> MainPage.base(main).launchImagePicker(2, false));
        // The recorded intent starts the picker here and later routes its result back to main.
        Intent request = await(() -> shadowOf(main).getNextStartedActivityForResult()).intent;

        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, request).setup().get();
        waitUntil(() -> cell(picker, 2) != null);
        toggle(picker, 0);
        toggle(picker, 1);
        // The third toggle exceeds the limit of 2, so a toast appears and the count stays at 2/2.
        toggle(picker, 2);
        assertEquals("最多选择2张", ShadowToast.getTextOfLatestToast());
        assertEquals("已选择2/2", picker.getSupportActionBar().getTitle().toString());

        // unselect the first in the preview
        cell(picker, 0).itemView.findViewById(R.id.mediaItemImageView).performClick();
        Intent previewRequest = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The list handed to the preview, used at the end for the URIs of positions 1 and 2.
        List<MediaItem> items = MediaPickerPreviewActivity.itemsTmp;
        MediaPickerPreviewActivity preview = Robolectric.buildActivity(MediaPickerPreviewActivity.class, previewRequest).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox selected = preview.findViewById(R.id.currentItemSelected);
        assertTrue(selected.isChecked());
        selected.setPressed(true);
        selected.performClick();
        preview.findViewById(R.id.pickerButtonComplete).performClick();
        // The preview's result is given to the picker by hand, as the framework would do.
        shadowOf(picker).receiveResult(previewRequest, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Unselecting the first item in the preview leaves one of two chosen.
        assertEquals("已选择1/2", picker.getSupportActionBar().getTitle().toString());

        // With room again, the third cell can be selected, so positions 1 and 2 are chosen.
        toggle(picker, 2);
        // Done sets the picker's result, which is then handed to main so the bridge call can
        // finish.
        shadowOf(picker).clickMenuItem(R.id.optionDone);
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(answer::isDone);
        // The answer lists the URIs of positions 1 and 2 in that order.
        assertEquals("{\"result\":[\"" + items.get(1).getUri() + "\",\"" + items.get(2).getUri() + "\"]}", answer.get());
    }

    @Test
    public void previewKeepsItsItemsWhenRecreatedAndOneEndedWithoutResultChangesNothing() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.SIZE, 1024);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The picker is started directly with a limit of 9 for images, without MainActivity.
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, new Intent(app, MediaPickerActivity.class)
                .putExtra(MediaPickerActivity.KEY_CONFIG, new MediaPicker.Config(9, MediaItem.MediaType.Image))).setup().get();
        waitUntil(() -> cell(picker, 0) != null);

        // selected in a preview that was recreated (say, turned)
        cell(picker, 0).itemView.findViewById(R.id.mediaItemImageView).performClick();
        Intent previewRequest = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Recreating right after setup means the preview must restore its items after a rebuild
        // before anything is clicked.
        ActivityController<MediaPickerPreviewActivity> preview = Robolectric.buildActivity(MediaPickerPreviewActivity.class, previewRequest).setup().recreate();
        CheckBox selected = preview.get().findViewById(R.id.currentItemSelected);
        selected.setPressed(true);
        selected.performClick();
        preview.get().findViewById(R.id.pickerButtonComplete).performClick();
        shadowOf(picker).receiveResult(previewRequest, shadowOf(preview.get()).getResultCode(), shadowOf(preview.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 1/9 shows that the selection made in the recreated preview came back.
        assertEquals("已选择1/9", picker.getSupportActionBar().getTitle().toString());

        cell(picker, 0).itemView.findViewById(R.id.mediaItemImageView).performClick();
        previewRequest = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A cancel with no data, as when the user backs out, must leave the count at 1/9.
        shadowOf(picker).receiveResult(previewRequest, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选择1/9", picker.getSupportActionBar().getTitle().toString());
    }
}
