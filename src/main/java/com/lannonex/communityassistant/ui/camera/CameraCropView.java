/*
 * Draws a movable crop rectangle over an image and lets the user drag its corners, its edges or
 * the whole crop by touch, dimming everything outside it. setImageSize fits the image to the
 * display width minus padding and stores those bounds as the original borders; these limit every
 * drag, and resetRect restores them. onSizeChanged recomputes those bounds for a new size while
 * keeping the user's offsets. onTouchEvent picks a drag mode on down, applies clamped per-event
 * deltas on move, clears the mode on up or cancel, then refreshes the third-line grid offsets and
 * redraws. onDraw reads the shared border fields, grid offsets and current mode, and
 * getCroppedRect turns the current borders into image pixels.
 */
package com.lannonex.communityassistant.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CameraCropView extends View {
    /**
     * Display density, used only to turn the dp padding into pixels; the line widths and
     * cornerRectSize are used as raw pixels.
     */
    private float mDensity;

    /**
     * Full display size in pixels, read once in init from the display metrics rather than the
     * view's measured size; it sizes the mask bitmap and the horizontal fit of the image.
     */
    Point viewSize;
    private final float borderWidthLine = 10;// L型线宽度
    private final float borderWidthCorner = 20;// 四角拐角线宽度
    private final float borderWidthGridLine = 2;// 网格线宽度

    /**
     * Raw pixel length of each corner mark, depth of each touch zone inside the border, and half
     * the smallest width or height a drag may leave.
     */
    private final float cornerRectSize = 100;
    private final float paddingImage = 22;// 图片距离Screen左右的距离(dp)
    private int imageWidth;//图片宽度 像素
    private int imageHeight;//图片高度 像素

    /**
     * Part of the crop the current gesture drags, chosen in onTouchDown; null between gestures,
     * which makes onTouchMove ignore moves and onDraw use the white paints.
     */
    private MovingType movingType = null;

    /**
     * Bounds of the displayed image in view pixels, set by setImageSize and onSizeChanged; drags
     * clamp to them before the minimum-size check, and getCroppedRect measures offsets from them.
     */
    private float originalBorderTop, originalBorderRight, originalBorderBottom, originalBorderLeft;
    /**
     * Current crop rectangle in view pixels, read by onDraw, getCroppedRect and the touch
     * handlers.
     */
    private float borderTop, borderRight, borderBottom, borderLeft;

    /**
     * Position of the previous touch event in the current gesture; onTouchMove advances it on each
     * move, so deltas are per event.
     */
    private PointF pointTouchStart;

    /**
     * Offscreen mask at display size, refilled on every draw and then drawn over the view.
     */
    private Bitmap mEraserBitmap;
    private Canvas mEraserCanvas;

    private Paint mEraser, paintMask, paintLineBorder, paintLineCorner, paintLineBorderEditing,
            paintLineCornerEditing, paintLineGrid;
    /**
     * Translucent black (alpha 150 of 255) that dims the area outside the crop.
     */
    private int mBackgroundColor;

    public CameraCropView(Context context) {
        super(context);
        // Every constructor runs the same init, so the view is set up the same way whether it is
        // built in code or inflated with attributes.
        init(context);
    }

    public CameraCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CameraCropView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context ctx) {
        mDensity = ctx.getResources().getDisplayMetrics().density;
        viewSize = new Point();
        viewSize.x = ctx.getResources().getDisplayMetrics().widthPixels;
        viewSize.y = ctx.getResources().getDisplayMetrics().heightPixels;
        // Placeholder crop inset by the padding from every side of the full display, kept until
        // setImageSize or onSizeChanged places it on the image; the original borders stay zero
        // until then.
        borderTop = paddingImage * mDensity;
        borderRight = viewSize.x - paddingImage * mDensity;
        borderBottom = viewSize.y - paddingImage * mDensity;
        borderLeft = paddingImage * mDensity;

        mBackgroundColor = Color.argb(150, 0, 0, 0);
        mEraserBitmap = Bitmap.createBitmap(viewSize.x, viewSize.y, Bitmap.Config.ARGB_8888);
        mEraserCanvas = new Canvas(mEraserBitmap);
        mEraser = new Paint();
        mEraser.setColor(0xFFFFFFFF);
        // CLEAR mode sets the pixels it draws to transparent, so drawing the crop rect with this
        // paint cuts a clear hole in the dimmed mask.
        mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mEraser.setFlags(Paint.ANTI_ALIAS_FLAG);

        paintMask = new Paint();
        paintLineBorder = new Paint();
        paintLineCorner = new Paint();
        paintLineBorderEditing = new Paint();
        paintLineCornerEditing = new Paint();
        paintLineGrid = new Paint();

        paintLineBorder.setColor(0xFFFFFFFF);
        paintLineBorder.setStyle(Paint.Style.STROKE);
        paintLineBorder.setStrokeWidth(borderWidthLine);

        paintLineCorner.setColor(0xFFFFFFFF);
        paintLineCorner.setStyle(Paint.Style.STROKE);
        paintLineCorner.setStrokeWidth(borderWidthCorner);

        // Edge and corner paints come in white and blue pairs; onDraw picks the blue one for the
        // parts the current gesture drags.
        paintLineBorderEditing.setColor(Color.argb(255, 60, 156, 255));
        paintLineBorderEditing.setStyle(Paint.Style.STROKE);
        paintLineBorderEditing.setStrokeWidth(borderWidthLine);

        paintLineCornerEditing.setColor(Color.argb(255, 60, 156, 255));
        paintLineCornerEditing.setStyle(Paint.Style.STROKE);
        paintLineCornerEditing.setStrokeWidth(borderWidthCorner);

        paintLineGrid.setColor(0xFFCCCCCC);
        paintLineGrid.setStyle(Paint.Style.STROKE);
        paintLineGrid.setStrokeWidth(borderWidthGridLine);

        // Two offsets per axis, at one and two thirds of the crop size, filled by
        // refreshLinesPosition; until it first runs they are zero, which draws the grid lines
        // along the top and left edges.
        horizontalGridLines = new float[2];
        verticalGridLines = new float[2];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        /* 保存原始crop边界与当前边界的delta值 */
        float deltaTop = borderTop - originalBorderTop;
        float deltaRight = borderRight - originalBorderRight;
        float deltaBottom = borderBottom - originalBorderBottom;
        float deltaLeft = borderLeft - originalBorderLeft;


        // Displayed image height when its width fills the display minus both paddings; for
        // example, 4000x3000 on a 1080-pixel display at density 2 gives 992 by 744. With
        // imageWidth still zero, the float division gives NaN or infinity.
        float imageDisplayHeight = imageHeight * (viewSize.x - 2 * paddingImage * mDensity) / imageWidth;
        // The image is centred vertically in the new height; for example, h 1800 and a shown
        // height of 744 give top 528 and bottom 1272.
        originalBorderTop = (float) h / 2 - imageDisplayHeight / 2;
        originalBorderRight = w - paddingImage * mDensity;
        originalBorderBottom = (float) h / 2 + imageDisplayHeight / 2;
        originalBorderLeft = paddingImage * mDensity;

        /* 根据保存的delta值重新设定borderRect */
        borderTop = originalBorderTop + deltaTop;
        // Each edge keeps its saved offset; for example, a top dragged 50 px below the old image
        // top lands 50 px below the new one.
        borderRight = originalBorderRight + deltaRight;
        borderBottom = originalBorderBottom + deltaBottom;
        borderLeft = originalBorderLeft + deltaLeft;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The mask is rebuilt each frame by clearing it, filling it with the dim colour and then
        // clearing the crop area, so only the outside of the crop is dimmed when the bitmap is
        // drawn.
        mEraserBitmap.eraseColor(Color.TRANSPARENT);
        mEraserCanvas.drawColor(mBackgroundColor);
        mEraserCanvas.drawRect(borderLeft, borderTop, borderRight, borderBottom, mEraser);
        canvas.drawBitmap(mEraserBitmap, 0, 0, paintMask);

        // Grid offsets are relative to the crop's top-left corner, so they must be refreshed after
        // the borders change; onTouchEvent, setImageSize and resetRect do this.
        canvas.drawLine(borderLeft, borderTop + horizontalGridLines[0], borderRight, borderTop + horizontalGridLines[0], paintLineGrid);
        canvas.drawLine(borderLeft, borderTop + horizontalGridLines[1], borderRight, borderTop + horizontalGridLines[1], paintLineGrid);

        canvas.drawLine(borderLeft + verticalGridLines[0], borderTop, borderLeft + verticalGridLines[0], borderBottom, paintLineGrid);
        canvas.drawLine(borderLeft + verticalGridLines[1], borderTop, borderLeft + verticalGridLines[1], borderBottom, paintLineGrid);

        // Edge lines run between the corner marks, skipping cornerRectSize at each end, and sit
        // half a line width outside the crop so the stroke does not cover the cropped area. Each
        // turns blue while its edge or the whole rectangle is dragged.
        canvas.drawLine(borderLeft + cornerRectSize, borderTop - borderWidthLine / 2, borderRight - cornerRectSize, borderTop - borderWidthLine / 2, movingType == MovingType.EdgeTop || movingType == MovingType.Rect ? paintLineBorderEditing : paintLineBorder); //top
        canvas.drawLine(borderRight + borderWidthLine / 2, borderTop + cornerRectSize, borderRight + borderWidthLine / 2, borderBottom - cornerRectSize, movingType == MovingType.EdgeRight || movingType == MovingType.Rect ? paintLineBorderEditing : paintLineBorder);//right
        canvas.drawLine(borderRight - cornerRectSize, borderBottom + borderWidthLine / 2, borderLeft + cornerRectSize, borderBottom + borderWidthLine / 2, movingType == MovingType.EdgeBottom || movingType == MovingType.Rect ? paintLineBorderEditing : paintLineBorder);//bottom
        canvas.drawLine(borderLeft - borderWidthLine / 2, borderBottom - cornerRectSize, borderLeft - borderWidthLine / 2, borderTop + cornerRectSize, movingType == MovingType.EdgeLeft || movingType == MovingType.Rect ? paintLineBorderEditing : paintLineBorder);//left

        // Each corner is an L of two strokes set one line width outside the crop, reaching
        // cornerRectSize along the edge and borderWidthCorner past the corner. Both strokes turn
        // blue while that corner or the whole rectangle is dragged.
        canvas.drawLine(borderLeft - borderWidthLine, borderTop + cornerRectSize, borderLeft - borderWidthLine, borderTop - borderWidthCorner, movingType == MovingType.CornerLeftTop || movingType == MovingType.Rect ? paintLineCornerEditing : paintLineCorner);//border lt
        canvas.drawLine(borderLeft - borderWidthCorner, borderTop - borderWidthLine, borderLeft + cornerRectSize, borderTop - borderWidthLine, movingType == MovingType.CornerLeftTop || movingType == MovingType.Rect ? paintLineCornerEditing : paintLineCorner);//border lt
        canvas.drawLine(borderRight - cornerRectSize, borderTop - borderWidthLine, borderRight + borderWidthCorner, borderTop - borderWidthLine, movingType == MovingType.CornerRightTop || movingType == MovingType.Rect ? paintLineCornerEditing : paintLineCorner);//border rt
        canvas.drawLine(borderRight + borderWidthLine, borderTop - borderWidthCorner, borderRight + borderWidthLine, borderTop + cornerRectSize, movingType == MovingType.CornerRightTop || movingType == MovingType.Rect ? paintLineCornerEditing : paintLineCorner);//border rt
        canvas.drawLine(borderRight + borderWidthLine, borderBottom - cornerRectSize, borderRight + borderWidthLine, borderBottom + borderWidthCorner, movingType == MovingType.CornerRightBottom || movingType == MovingType.Rect ? paintLineCornerEditing : paintLineCorner);//border rb
        canvas.drawLine(borderRight + borderWidthCorner, borderBottom + borderWidthLine, borderRight - cornerRectSize, borderBottom + borderWidthLine, movingType == MovingType.CornerRightBottom || movingType == MovingType.Rect ? paintLineCornerEditing : paintLineCorner);//border rb
        canvas.drawLine(borderLeft + cornerRectSize, borderBottom + borderWidthLine, borderLeft - borderWidthCorner, borderBottom + borderWidthLine, movingType == MovingType.CornerLeftBottom || movingType == MovingType.Rect ? paintLineCornerEditing : paintLineCorner);//border lb
        canvas.drawLine(borderLeft - borderWidthLine, borderBottom + borderWidthCorner, borderLeft - borderWidthLine, borderBottom - cornerRectSize, movingType == MovingType.CornerLeftBottom || movingType == MovingType.Rect ? paintLineCornerEditing : paintLineCorner);//border lb
    }

    /**
     * 设置图片大小
     *
     * @param width  图片宽度
     * @param height 图片高度
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;

        float imageDisplayHeight = imageHeight * (viewSize.x - 2 * paddingImage * mDensity) / imageWidth;
        // The image is fitted to the display width minus the padding on both sides, and centred
        // vertically on the view's height, as onSizeChanged does. For a 4000x3000 image, a
        // 1080-wide display and density 2, it is shown 992 wide and 744 high, with its top at
        // getHeight() / 2 - 372. The crop is reset to the whole image.
        originalBorderTop = borderTop = (float) getHeight() / 2 - imageDisplayHeight / 2;
        originalBorderRight = borderRight = viewSize.x - paddingImage * mDensity;
        originalBorderBottom = borderBottom = (float) getHeight() / 2 + imageDisplayHeight / 2;
        originalBorderLeft = borderLeft = paddingImage * mDensity;

        // Grid offsets must follow the new borders before the redraw.
        refreshLinesPosition();

        invalidate();
    }

    /**
     * Discards the user's changes and restores the crop to the full displayed image, as last set
     * by setImageSize or onSizeChanged, then refreshes the grid and redraws.
     */
    public void resetRect() {
        borderTop = originalBorderTop;
        borderRight = originalBorderRight;
        borderBottom = originalBorderBottom;
        borderLeft = originalBorderLeft;
        refreshLinesPosition();
        invalidate();
    }

    /**
     * Converts the crop to image pixels using the scale imageWidth / displayed width on both axes,
     * since the image is shown with its aspect ratio kept. Left and top are offsets from the
     * image's top-left corner, but the third and fourth values hold the crop's width and height,
     * not its right and bottom edges. For example, with image width 4000 shown 992 wide, the scale
     * is about 4.03, so a left inset of 100 px becomes about 403 image pixels.
     */
    public RectF getCroppedRect() {
        return new RectF((borderLeft - originalBorderLeft) * imageWidth / (viewSize.x - 2 * paddingImage * mDensity),
                (borderTop - originalBorderTop) * imageWidth / (viewSize.x - 2 * paddingImage * mDensity),
                (borderRight - borderLeft) * imageWidth / (viewSize.x - 2 * paddingImage * mDensity),
                (borderBottom - borderTop) * imageWidth / (viewSize.x - 2 * paddingImage * mDensity));
    }

    /**
     * Returning true claims the whole gesture, so move and up events keep arriving. After any
     * event the grid offsets are recomputed and the view redrawn; actions matching none of the
     * cases, such as an extra pointer going down, only do that.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
        }
        refreshLinesPosition();
        invalidate();
        return true;
    }

    private float[] horizontalGridLines, verticalGridLines;

    /**
     * Starts a gesture by recording the touch point as the reference for the first move and then
     * choosing what to drag.
     */
    private void onTouchDown(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        pointTouchStart = new PointF(x, y);

        // Corner zones are tested before edge zones, and edge zones before the interior, so the
        // first match wins where zones overlap. Each zone reaches 60 raw pixels outside the border
        // and cornerRectSize inside it. A touch that matches no zone leaves movingType as it was,
        // which is null after an up or cancel event, so the gesture drags nothing.
        if (new RectF(borderLeft - 60, borderTop - 60, borderLeft + cornerRectSize, borderTop + cornerRectSize).contains(x, y)) {
            movingType = MovingType.CornerLeftTop;
        } else if (new RectF(borderRight - cornerRectSize, borderTop - 60, borderRight + 60, borderTop + cornerRectSize).contains(x, y)) {
            movingType = MovingType.CornerRightTop;
        } else if (new RectF(borderRight - cornerRectSize, borderBottom - cornerRectSize, borderRight + 60, borderBottom + 60).contains(x, y)) {
            movingType = MovingType.CornerRightBottom;
        } else if (new RectF(borderLeft - 60, borderBottom - cornerRectSize, borderLeft + cornerRectSize, borderBottom + 60).contains(x, y)) {
            movingType = MovingType.CornerLeftBottom;
        } else if (new RectF(borderLeft + cornerRectSize, borderTop - 60, borderRight - cornerRectSize, borderTop + cornerRectSize).contains(x, y)) {
            movingType = MovingType.EdgeTop;
        } else if (new RectF(borderRight - cornerRectSize, borderTop + cornerRectSize, borderRight + 60, borderBottom - cornerRectSize).contains(x, y)) {
            movingType = MovingType.EdgeRight;
        } else if (new RectF(borderLeft + cornerRectSize, borderBottom - cornerRectSize, borderRight - cornerRectSize, borderBottom + 60).contains(x, y)) {
            movingType = MovingType.EdgeBottom;
        } else if (new RectF(borderLeft - 60, borderTop + cornerRectSize, borderLeft + cornerRectSize, borderBottom - cornerRectSize).contains(x, y)) {
            movingType = MovingType.EdgeLeft;
        } else if (new RectF(borderLeft, borderTop, borderRight, borderBottom).contains(x, y)) {
            movingType = MovingType.Rect;
        }
    }

    /**
     * Ends the gesture on up or cancel, so later moves are ignored and the lines return to white.
     */
    private void onTouchUp(MotionEvent event) {
        movingType = null;
        pointTouchStart = null;
    }

    private void onTouchMove(MotionEvent event) {
        // Moves with no active drag, such as after a touch outside every zone, change nothing.
        if (movingType == null || pointTouchStart == null) {
            return;
        }

        float x = event.getX(), y = event.getY();
        // Deltas come from the previous event, not the gesture start, and the reference point
        // advances even when a clamp absorbs part of the move. So a finger pushed past a limit and
        // brought back moves the edge back at once.
        float deltaX = x - pointTouchStart.x, deltaY = y - pointTouchStart.y;
        pointTouchStart.set(x, y);

        switch (movingType) {
            // Each edge is first clamped outward to the image bounds, then held at least 2 *
            // cornerRectSize (200 px) from the opposite edge. The second check runs last, so the
            // minimum size wins; for example, left 300, right 600 and deltaX -250 give 350, which
            // is raised to 500.
            case EdgeRight:
                borderRight += deltaX;
                if (borderRight > originalBorderRight) {
                    borderRight = originalBorderRight;
                }
                if (borderRight < borderLeft + 2 * cornerRectSize) {
                    borderRight = borderLeft + 2 * cornerRectSize;
                }
                break;
            case EdgeTop:
                borderTop += deltaY;
                if (borderTop < originalBorderTop) {
                    borderTop = originalBorderTop;
                }
                if (borderTop > borderBottom - 2 * cornerRectSize) {
                    borderTop = borderBottom - 2 * cornerRectSize;
                }
                break;
            case EdgeLeft:
                borderLeft += deltaX;
                if (borderLeft < originalBorderLeft) {
                    borderLeft = originalBorderLeft;
                }
                if (borderLeft > borderRight - 2 * cornerRectSize) {
                    borderLeft = borderRight - 2 * cornerRectSize;
                }
                break;
            case EdgeBottom:
                borderBottom += deltaY;
                if (borderBottom > originalBorderBottom) {
                    borderBottom = originalBorderBottom;
                }
                if (borderBottom < borderTop + 2 * cornerRectSize) {
                    borderBottom = borderTop + 2 * cornerRectSize;
                }
                break;
            // Corners apply the rules of their two edges one after the other, with the same limits
            // and order.
            case CornerLeftTop:
                borderTop += deltaY;
                if (borderTop < originalBorderTop) {
                    borderTop = originalBorderTop;
                }
                if (borderTop > borderBottom - 2 * cornerRectSize) {
                    borderTop = borderBottom - 2 * cornerRectSize;
                }
                borderLeft += deltaX;
                if (borderLeft < originalBorderLeft) {
                    borderLeft = originalBorderLeft;
                }
                if (borderLeft > borderRight - 2 * cornerRectSize) {
                    borderLeft = borderRight - 2 * cornerRectSize;
                }
                break;
            case CornerRightTop:
                borderTop += deltaY;
                if (borderTop < originalBorderTop) {
                    borderTop = originalBorderTop;
                }
                if (borderTop > borderBottom - 2 * cornerRectSize) {
                    borderTop = borderBottom - 2 * cornerRectSize;
                }
                borderRight += deltaX;
                if (borderRight > originalBorderRight) {
                    borderRight = originalBorderRight;
                }
                if (borderRight < borderLeft + 2 * cornerRectSize) {
                    borderRight = borderLeft + 2 * cornerRectSize;
                }
                break;
            case CornerRightBottom:
                borderRight += deltaX;
                if (borderRight > originalBorderRight) {
                    borderRight = originalBorderRight;
                }
                if (borderRight < borderLeft + 2 * cornerRectSize) {
                    borderRight = borderLeft + 2 * cornerRectSize;
                }
                borderBottom += deltaY;
                if (borderBottom > originalBorderBottom) {
                    borderBottom = originalBorderBottom;
                }
                if (borderBottom < borderTop + 2 * cornerRectSize) {
                    borderBottom = borderTop + 2 * cornerRectSize;
                }
                break;
            case CornerLeftBottom:
                borderLeft += deltaX;
                if (borderLeft < originalBorderLeft) {
                    borderLeft = originalBorderLeft;
                }
                if (borderLeft > borderRight - 2 * cornerRectSize) {
                    borderLeft = borderRight - 2 * cornerRectSize;
                }
                borderBottom += deltaY;
                if (borderBottom > originalBorderBottom) {
                    borderBottom = originalBorderBottom;
                }
                if (borderBottom < borderTop + 2 * cornerRectSize) {
                    borderBottom = borderTop + 2 * cornerRectSize;
                }
                break;
            // Moves the whole crop while keeping its size: when an edge would leave the image, it
            // is set on the limit and the opposite edge is placed one width or height away. For
            // example, a top 10 px below the image top with deltaY -30 puts the top on the image
            // top and the bottom rectHeight below it.
            case Rect:
                float rectWidth = borderRight - borderLeft, rectHeight = borderBottom - borderTop;
                borderTop = borderTop + deltaY;
                borderRight = borderRight + deltaX;
                borderBottom = borderBottom + deltaY;
                borderLeft = borderLeft + deltaX;
                if (borderTop < originalBorderTop) {
                    borderTop = originalBorderTop;
                    borderBottom = borderTop + rectHeight;
                }
                if (borderBottom > originalBorderBottom) {
                    borderBottom = originalBorderBottom;
                    borderTop = borderBottom - rectHeight;
                }
                if (borderLeft < originalBorderLeft) {
                    borderLeft = originalBorderLeft;
                    borderRight = borderLeft + rectWidth;
                }
                if (borderRight > originalBorderRight) {
                    borderRight = originalBorderRight;
                    borderLeft = borderRight - rectWidth;
                }
                break;
        }
        invalidate();
    }

    /**
     * Places the two grid lines on each axis at one and two thirds of the crop size, as offsets
     * from its top-left corner; for example, a height of 600 gives horizontal offsets 200 and 400.
     */
    private void refreshLinesPosition() {
        float height = borderBottom - borderTop, width = borderRight - borderLeft;
        horizontalGridLines[1] = horizontalGridLines[0] = height / 3;
        horizontalGridLines[1] *= 2;
        verticalGridLines[1] = verticalGridLines[0] = width / 3;
        verticalGridLines[1] *= 2;
    }

    /**
     * What a gesture drags: one edge, one corner, or Rect for the whole crop, which also
     * highlights every line.
     */
    private enum MovingType {
        EdgeTop, EdgeRight, EdgeBottom, EdgeLeft, CornerLeftTop, CornerRightTop, CornerRightBottom, CornerLeftBottom, Rect,
    }
}
