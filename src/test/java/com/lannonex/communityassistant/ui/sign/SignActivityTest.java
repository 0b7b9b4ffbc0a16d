package com.lannonex.communityassistant.ui.sign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    private static void stroke(SignView pad, float x1, float y1, float x2, float y2) {
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x2, y2, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Hands the pad's result back, returns the page's last script. */
    private static String back(MainActivity main, Intent request, SignActivity sign) {
        assertTrue(sign.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        List<String> scripts = MainPage.finishLoading(main);
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void startSignSavesOnlyWithStrokeAndPassesPathToPage() {
        MainActivity main = MainPage.start(null).get();
        MainPage.base(main).startSign();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, request).setup().get();
        sign.findViewById(R.id.btnCancel).performClick();
        assertFalse(back(main, request, sign).contains("callBackSignatureImgUrl"));

        MainPage.base(main).startSign();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        sign = Robolectric.buildActivity(SignActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SignView pad = sign.findViewById(R.id.signView);
        View save = sign.findViewById(R.id.btnSave);
        assertFalse(save.isEnabled());
        stroke(pad, 20, 20, 80, 60);
        stroke(pad, 30, 90, 120, 140);
        assertTrue(save.isEnabled());
        sign.findViewById(R.id.btnUndo).performClick();
        sign.findViewById(R.id.btnUndo).performClick();
        // all undone: nothing to save, Delete still drops the redo history
        assertFalse(save.isEnabled());
        assertTrue(sign.findViewById(R.id.btnDelete).isEnabled());
        sign.findViewById(R.id.btnRedo).performClick();
        assertTrue(save.isEnabled());
        save.performClick();

        String js = back(main, request, sign);
        String path = js.replaceAll("^getApp\\(\\)\\.callBackSignatureImgUrl\\('(.*)'\\)$", "$1");
        assertTrue(js, path.endsWith(".png") && new File(path).length() > 0);
    }
}
