/*
 * Shows the picker's items full-screen in a ViewPager2 and lets the user tick or untick the
 * current one under the same selection limit. The list arrives through the static itemsTmp, set by
 * PreviewMediaContract, while the start page and the limit come as extras. Ticks change the shared
 * MediaItem objects directly. Every exit goes through finishWithData, which hands the list back
 * through MediaPickerActivity.itemsTmp and returns the last page shown.
 */
package com.lannonex.communityassistant.ui.mediapicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.lannonex.communityassistant.databinding.MediaPickerActivityPreviewBinding;

import java.util.ArrayList;

public class MediaPickerPreviewActivity extends AppCompatActivity {
    /**
     * Input slot filled by PreviewMediaContract.createIntent and cleared in finishWithData.
     */
    public static ArrayList<MediaItem> itemsTmp;
    private int selectCountLimit = 9;

    private MediaPickerActivityPreviewBinding viewBinding;
    private CheckBox checkBoxSelected;
    private ImageButton imageButtonBack;
    private Button buttonComplete;

    //runtime data
    private ArrayList<MediaItem> items;
    private int currentPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewBinding = MediaPickerActivityPreviewBinding.inflate(getLayoutInflater());
        // Window features must be requested before setContentView, hence this order.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(viewBinding.getRoot());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        // itemsTmp is kept until finishing, so a recreated screen finds the same items.
        if (itemsTmp != null) {
            items = itemsTmp;
        } else {
            items = new ArrayList<>();
        }
        currentPageIndex = intent.getIntExtra(MediaPickerActivity.PREVIEW_INDEX, 0);
        selectCountLimit = intent.getIntExtra(MediaPickerActivity.SELECTION_COUNT_LIMIT, 9);
        imageButtonBack = viewBinding.imageButtonBack;
        buttonComplete = viewBinding.pickerButtonComplete;
        checkBoxSelected = viewBinding.currentItemSelected;

        ViewPager2 viewPager2 = viewBinding.viewPager;
        viewPager2.setAdapter(new MediaPickerPreviewFragmentAdapter(this, items));
        viewPager2.setPageTransformer(new MarginPageTransformer(30));
        // Keeps one page built on each side; the transformer adds a 30-pixel gap between pages.
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPageIndex = position;
                // Syncs the check box to the newly shown item; this programmatic change is
                // filtered out below by isPressed.
                checkBoxSelected.setChecked(items.get(position).isChecked());
            }
        });
        // An out-of-range start index leaves the pager on its first page.
        if (currentPageIndex < items.size()) {
            viewPager2.setCurrentItem(currentPageIndex, false);
        }
        checkBoxSelected.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only user taps count; setChecked calls from page changes or from the revert below
            // leave the item alone.
            if (buttonView.isPressed()) {
                int counter = 0;
                for (MediaItem item : items) {
                    if (item.isChecked()) {
                        counter++;
                    }
                }
                // The current item is still unchecked when ticked, so with a limit of 9 and 9
                // ticked, a tenth tick is undone and a toast is shown.
                if (counter >= selectCountLimit && isChecked) {
                    items.get(currentPageIndex).setChecked(false);
                    checkBoxSelected.setChecked(false);
                    Toast.makeText(MediaPickerPreviewActivity.this, "最多选择" + selectCountLimit + "张", Toast.LENGTH_SHORT).show();
                } else {
                    items.get(currentPageIndex).setChecked(isChecked);
                }
            }
        });

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithData();
            }
        });

        buttonComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithData();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithData();
    }

    /**
     * Passes the list back through MediaPickerActivity.itemsTmp, where parseResult reads it, and
     * clears this activity's slot; RESULT_OK with an Intent is always set, so the picker always
     * gets a Data back.
     */
    private void finishWithData() {
        Intent intent = new Intent();
        MediaPickerActivity.itemsTmp = items;
        itemsTmp = null;
        intent.putExtra(MediaPickerActivity.PREVIEW_INDEX, currentPageIndex);
        setResult(RESULT_OK, intent);
        finish();
    }
}
