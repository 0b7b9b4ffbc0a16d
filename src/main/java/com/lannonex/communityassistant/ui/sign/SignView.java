/*
 * Records a freehand signature from touches and keeps it as an ordered list of strokes plus an
 * undo stack. While the finger moves, points are smoothed into quadratic curves in currentPath. On
 * lift the path is kept only if the lift point is at least 1 px from the touch-down point on some
 * axis, and keeping it clears the redo stack. Each change to the kept list repaints all kept
 * strokes into an off-screen bitmap and then reports couldUndo and couldRedo to the callback.
 * onDraw shows that bitmap with the stroke in progress on top.
 */
package com.lannonex.communityassistant.ui.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SignView extends View {

    private Paint gesturePaint = new Paint();
    /**
     * Created in onSizeChanged and null before the first layout. updateCacheBitmap redraws every
     * kept stroke into it.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    /**
     * Once a stroke is kept, this object belongs to cachedPaths, so touchUp swaps in a new Path
     * rather than resetting it.
     */
    private Path currentPath = new Path();

    private final int paintWidth = 10;
    private final int penColor = Color.BLACK;
    private final int imageBackgroundColor = Color.TRANSPARENT;

    /**
     * startX/startY hold the touch-down point for the keep-or-drop test on lift, and tmpX/tmpY
     * hold the last accepted point, which becomes the next curve control point.
     */
    private float startX;
    private float tmpX;
    private float startY;
    private float tmpY;

    private Context context;
    /**
     * Kept strokes in drawing order; undidPaths works as a stack whose last element is the most
     * recently undone stroke.
     */
    private final List<Path> cachedPaths = new ArrayList<>();
    private final List<Path> undidPaths = new ArrayList<>();

    private UndoRedoStatusChangeCallback undoRedoStatusChangeCallback = null;

    public SignView(Context context) {
        super(context);
        initView(context);
    }

    public SignView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SignView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SignView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the callback on detach stops the view from holding or calling the listener
        // after it leaves the window.
        undoRedoStatusChangeCallback = null;
        super.onDetachedFromWindow();
    }

    private void initView(Context context) {
        this.context = context;
        gesturePaint.setAntiAlias(true);
        gesturePaint.setStyle(Paint.Style.STROKE);
        gesturePaint.setStrokeWidth(paintWidth);
        gesturePaint.setColor(penColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.drawColor(imageBackgroundColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(cacheBitmap, 0, 0, gesturePaint);
        canvas.drawPath(currentPath, gesturePaint);
    }

    private void updateCacheBitmap() {
        // CLEAR mode wipes every pixel to transparent whatever the colour argument; the kept
        // strokes are then redrawn oldest first.
        cacheCanvas.drawColor(imageBackgroundColor, PorterDuff.Mode.CLEAR);
        for (Path p : cachedPaths) {
            cacheCanvas.drawPath(p, gesturePaint);
        }
        if (undoRedoStatusChangeCallback != null)
            undoRedoStatusChangeCallback.onUndoRedoStatusChanged(couldUndo(), couldRedo());
    }

    public void undo() {
        if (cachedPaths.size() == 0)
            return;

        // E.g. with kept strokes A, B, C, undo leaves A, B with undone [C], and redo moves C back
        // to give A, B, C.
        Path p = cachedPaths.remove(cachedPaths.size() - 1);
        undidPaths.add(p);
        updateCacheBitmap();
        invalidate();
    }

    public void redo() {
        if (undidPaths.size() == 0)
            return;

        Path p = undidPaths.remove(undidPaths.size() - 1);
        cachedPaths.add(p);
        updateCacheBitmap();
        invalidate();
    }

    public void clear() {
        // Before the first size change there is no canvas to repaint. With both lists empty
        // nothing would change, so no repaint or callback happens.
        if (cacheCanvas == null)
            return;

        if (cachedPaths.size() > 0 || undidPaths.size() > 0) {
            cachedPaths.clear();
            undidPaths.clear();
            updateCacheBitmap();
            invalidate();
        }
    }

    public boolean couldUndo() {
        return cachedPaths.size() > 0;
    }

    public boolean couldRedo() {
        return undidPaths.size() > 0;
    }

    public void setUndoRedoStatusChangeCallback(UndoRedoStatusChangeCallback callback) {
        undoRedoStatusChangeCallback = callback;
        if (callback != null)
            callback.onUndoRedoStatusChanged(couldUndo(), couldRedo());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move and up are handled; returning true claims the gesture so later moves and
        // the up event arrive here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;

            case MotionEvent.ACTION_UP:
                touchUp(event);
                break;
        }
        invalidate();       // 刷新强制执行ondraw
        return true;
    }

    /**
     * 手指点下屏幕时调用
     *
     * @param event
     */
    private void touchDown(MotionEvent event) {
        // Drops any uncommitted stroke, such as a tap too short to keep.
        currentPath.reset();
        float x = event.getX();
        float y = event.getY();
        startX = x;
        tmpX = x;
        startY = y;
        tmpY = y;
        currentPath.moveTo(x, y);
    }

    /**
     * 手指在屏幕上滑动时调用
     *
     * @param event
     */
    private void touchMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final float divX = Math.abs(x - tmpX);
        final float divY = Math.abs(y - tmpY);

        // Moves under 1 px on both axes are skipped. Otherwise the previous point is the control
        // point and the midpoint is the end point, e.g. previous (10,10) and new (14,18) add a
        // curve ending at (12,14).
        if(divX >= 1 || divY >= 1){
            final float cX = (x + tmpX) / 2;
            final float cY = (y + tmpY) / 2;
            currentPath.quadTo(tmpX, tmpY, cX, cY);
            tmpX = x;
            tmpY = y;
        }
    }

    // 手指点离屏幕时调用
    private void touchUp(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // Only the touch-down point counts, so a stroke that ends within 1 px of where it began is
        // dropped like a tap.
        float divX = Math.abs(x-startX);
        float divY = Math.abs(y-startY);

        if(divX >= 1 || divY >= 1){
            cachedPaths.add(currentPath);
            currentPath = new Path();
            undidPaths.clear();
            updateCacheBitmap();
        }
    }

    /**
     * Needs at least one kept stroke. The box starts inverted (left = width, right = 0) and grows
     * to the union of each path's exact bounds, then is clamped to the bitmap. With no strokes it
     * stays inverted and the negative crop width makes createBitmap throw.
     */
    public Bitmap getBitMap(){
        int bitLeft = cacheBitmap.getWidth();
        int bitTop = cacheBitmap.getHeight();
        int bitRight = 0;
        int bitBottom = 0;

        for (Path p : cachedPaths) {
            RectF rectf = new RectF();
            p.computeBounds(rectf, true);

            int rLeft = (int) Math.floor(rectf.left);
            int rTop = (int) Math.floor(rectf.top);
            int rRight = (int) Math.ceil(rectf.right);
            int rBottom = (int) Math.ceil(rectf.bottom);
            // The 5 px padding is half the 10 px stroke width, so stroke edges aren't cut. E.g.
            // bounds x 20.3..80.6 and y 30..50 give left 15, right 86, top 25 and bottom 55, a 71
            // by 30 crop.
            rLeft -= 5;     // Padding 5
            if (rLeft < bitLeft)
                bitLeft = rLeft;
            if (rTop - 5 < bitTop)
                bitTop = rTop - 5;
            rRight += 5;    // Padding 5
            if (rRight > bitRight)
                bitRight = rRight;
            rBottom += 5;   // Padding 5
            if (rBottom > bitBottom)
                bitBottom = rBottom;
        }

        if (bitLeft < 0)
            bitLeft = 0;
        if (bitTop < 0)
            bitTop = 0;
        if (bitRight > cacheBitmap.getWidth())
            bitRight = cacheBitmap.getWidth();
        if (bitBottom > cacheBitmap.getHeight())
            bitBottom = cacheBitmap.getHeight();

        // Copies the cropped region out of the cache bitmap.
        return Bitmap.createBitmap(cacheBitmap, bitLeft, bitTop, bitRight - bitLeft, bitBottom - bitTop);
    }


    public interface UndoRedoStatusChangeCallback {
        void onUndoRedoStatusChanged(boolean couldUndo, boolean couldRedo);
    }
}
