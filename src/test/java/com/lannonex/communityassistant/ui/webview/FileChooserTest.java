package com.lannonex.communityassistant.ui.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.ui.main.MainActivity;
import com.lannonex.communityassistant.ui.mediapicker.MediaPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stub.GeocoderServer;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private MainActivity main;
    private WebView webView;
    private Uri photo;

    @Before
    public void startApp() throws Exception {
        main = MainPage.start(null).get();
        webView = MainPage.webView(main);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static WebChromeClient.FileChooserParams params(boolean capture, int mode, String... accept) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return accept; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** Opens the chooser, answers the screen it starts, returns what the page gets. */
    private Uri[] choose(WebChromeClient.FileChooserParams params, int resultCode, Intent data) throws Exception {
        AtomicReference<Uri[]> page = new AtomicReference<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page::set, params);
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        if (params.isCaptureEnabled()) {
            photo = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // the system camera writes into the given Uri
            try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(main).receiveResult(request, resultCode, data);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        MainPage.waitUntil(() -> {
            shadowOf(locationManager).simulateLocation(location);
            return page.get() != null;
        });
        return page.get();
    }

    @Test
    public void captureWatermarksThePhotoUnlessGifOrLocationFails() throws Exception {
        int open = WebChromeClient.FileChooserParams.MODE_OPEN;
        Uri[] page = choose(params(true, open, "image/gif"), Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, page);
        assertArrayEquals(new Uri[0], choose(params(true, open, "image/*"), Activity.RESULT_CANCELED, null));
        // no location permission: the page gets the photo unmarked
        page = choose(params(true, open, "image/*"), Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, page);

        GeocoderServer geocoder = GeocoderServer.start(URI.create(BuildConfig.GEO_BASE_URL).getPort());
        try {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            page = choose(params(true, open, "image/*"), Activity.RESULT_OK, null);
            assertNotEquals(photo, page[0]);
            assertEquals(400, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(page[0])).getWidth());
        } finally {
            geocoder.stop();
        }
    }

    @Test
    public void pickCompressesEachPickedImageOrGivesNothingWhenCancelled() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ArrayList<Uri> picked = new ArrayList<>();
        for (int width : new int[]{1536, 1000}) {
            File file = new File(app.getCacheDir(), width + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(width, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            picked.add(Uri.fromFile(file));
        }
        Uri[] page = choose(params(false, WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "image/png"), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MediaPickerActivity.SELECTED_ITEMS, picked));
        assertEquals(2, page.length);
        for (Uri uri : page) {
            assertEquals(768, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri)).getWidth());
        }
        assertArrayEquals(new Uri[0], choose(params(false, WebChromeClient.FileChooserParams.MODE_OPEN, "image/*"), Activity.RESULT_CANCELED, null));
    }
}
