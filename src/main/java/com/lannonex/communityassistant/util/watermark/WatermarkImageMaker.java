/*
 * Stamps a location line, a date-and-weekday line and a large time line in white with drop shadows
 * onto the lower-left corner of a photo, and also offers downscaling to 768 pixels wide and saving
 * into the device gallery. The Uri path decodes the image from a content Uri and draws on a
 * mutable ARGB_8888 copy. It then hands the full-size result to saveBitmap for the gallery, writes
 * a JPEG into the cache directory and returns a FileProvider Uri for that JPEG. The Bitmap path
 * does the same drawing on an in-memory bitmap, first upscaling it to at least 1440 by 1040, and
 * writes no files. The two drawing paths repeat the same sizes and offsets, so a layout change to
 * one has to be mirrored in the other.
 */
package com.lannonex.communityassistant.util.watermark;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds only static helpers and no state; each call builds its own paints, layouts, icon bitmap
 * and canvas.
 */
public class WatermarkImageMaker {


    /**
     * Returns a content Uri for a new cached JPEG holding the watermarked image, or imageUri
     * itself when decoding yields null or any step throws. A positive originalImageLength selects
     * shrinking to at most 768 pixels wide before encoding; zero or below keeps full size.
     */
    public static Uri MakeLocationAndTimeWatermarkedImage(Context context, Uri imageUri, LocationAndTime locationAndTime, int originalImageLength) {

        // Starts as the input so that the early return and the catch path both hand back the
        // caller's own image.
        Uri replyUri = imageUri;
        try {

            // 将Uri转成Bitmap用于加水印
            Bitmap canvasImage;
            try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
                // decodeStream gives null for data it cannot read as an image, which the next
                // check turns into returning the input Uri.
                canvasImage = BitmapFactory.decodeStream(inputStream);
            }

            if (canvasImage == null) {
                return replyUri;
            }

            // 各元素绘制
            // 图标
            int iconSize = (int) (32 * context.getResources().getDisplayMetrics().density);

            // 间距
            int safeDistance = (int) (26 * context.getResources().getDisplayMetrics().density);

            // 图片可用基本尺寸
            int safeWidth = canvasImage.getWidth() - safeDistance * 3 - iconSize * 3;
            // Sizes scale with density: at density 3, iconSize is 96 and safeDistance 78, so a
            // 1440-pixel-wide image gets safeWidth 1440 - 234 - 288 = 918, the wrap width of all
            // three text layouts. The full height is kept because every block is placed by
            // counting upward from the bottom edge.
            int safeHeight = canvasImage.getHeight();

            // 创建需要用到的bitmap
            Bitmap bitmap = canvasImage.copy(Bitmap.Config.ARGB_8888, true);

            // 创建绘制用的字体画笔
            // 地址字体
            TextPaint cusImageTextPaintLocation = new TextPaint();
            // Location text is 32 dp white with a shadow of radius 4 dp shifted 6 dp downward in
            // the watermark_shadow color; unlike date and time it has no stroke, so its glyphs
            // stay thinner.
            cusImageTextPaintLocation.setColor(Color.WHITE);
            cusImageTextPaintLocation.setTextSize(32 * context.getResources().getDisplayMetrics().density);
            cusImageTextPaintLocation.setShadowLayer(4 * context.getResources().getDisplayMetrics().density,
                    0, 6 * context.getResources().getDisplayMetrics().density, context.getColor(R.color.watermark_shadow));

            // 日期字体
            TextPaint cusImageTextPaintDate = new TextPaint();
            cusImageTextPaintDate.setColor(Color.WHITE);
            // Stroke widths 3 here and 7 for the time are raw pixels, not multiplied by density,
            // so FILL_AND_STROKE thickens the glyphs by the same pixel amount on every screen.
            cusImageTextPaintDate.setStrokeWidth(3);
            cusImageTextPaintDate.setStyle(Paint.Style.FILL_AND_STROKE);

            cusImageTextPaintDate.setTextSize(40 * context.getResources().getDisplayMetrics().density);
            cusImageTextPaintDate.setShadowLayer(4 * context.getResources().getDisplayMetrics().density,
                    0, 6 * context.getResources().getDisplayMetrics().density, context.getColor(R.color.watermark_shadow));

            // 时间字体
            TextPaint cusImageTextPaintTime = new TextPaint();
            cusImageTextPaintTime.setColor(Color.WHITE);
            cusImageTextPaintTime.setStrokeWidth(7);
            cusImageTextPaintTime.setStyle(Paint.Style.FILL_AND_STROKE);

            cusImageTextPaintTime.setTextSize(96 * context.getResources().getDisplayMetrics().density);
            cusImageTextPaintTime.setShadowLayer(4 * context.getResources().getDisplayMetrics().density,
                    0, 6 * context.getResources().getDisplayMetrics().density, context.getColor(R.color.watermark_shadow));

            // 创建绘制用的图形画笔
            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.WHITE);
            // Alpha 51 of 255 makes the bar about 20 percent opaque white.
            rectPaint.setAlpha(51);

            // Bitmap 加载 地址图标
            Bitmap iconLocation = BitmapFactory.decodeResource(context.getResources(), locationAndTime.getIconIDLocation());

            // 生成静态文本布局
            StaticLayout layoutLocation = new StaticLayout(
                    locationAndTime.getLocation(), cusImageTextPaintLocation, safeWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true
            );

            // Date and weekday share one layout joined by a single space; all three layouts wrap
            // at safeWidth, with spacing multiplier 1, no added spacing and font padding included.
            StaticLayout layoutDate = new StaticLayout(
                    locationAndTime.getDate() + " " + locationAndTime.getWeekday(), cusImageTextPaintDate, safeWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true
            );

            StaticLayout layoutTime = new StaticLayout(
                    locationAndTime.getTime(), cusImageTextPaintTime, safeWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true
            );

            // 地址图标位置
            RectF rectFLocation = new RectF(
                    iconSize / 2f - iconLocation.getWidth() / 2f,
                    18,
                    iconSize / 2f + iconLocation.getWidth() / 2f,
                    18 + iconLocation.getHeight());

            // 位置矩形范围
            int locationLength = (int) cusImageTextPaintLocation.measureText(locationAndTime.location);
            // The bar is 4 dp tall, and its width runs one icon column plus the location text,
            // capped at safeWidth for wrapped text. With iconSize 96, safeDistance 78 and text 500
            // wide it is 674 wide. Drawn from x = 174, it ends where the first text line ends. The
            // field is read directly here and holds the same value getLocation returns.
            RectF rectFUnder = new RectF(0, 0,
                    iconSize + safeDistance + Math.min(safeWidth, locationLength),
                    4 * context.getResources().getDisplayMetrics().density);

            // 画布Canvas
            Canvas cusImageCanvas = new Canvas(bitmap);

            // 绘制地址
            cusImageCanvas.save();

            // 移动画布至左下角,此处坐标如下
            // **************
            // *            *
            // *            *
            // *            *
            // *   · (0, 0) *
            // * 0 -----> X
            // * |          *
            // * ↓ Y        *
            // **************
            cusImageCanvas.translate(iconSize + safeDistance, safeHeight - (layoutLocation.getHeight() + iconSize + safeDistance));

            // 绘制icon_location
            cusImageCanvas.drawBitmap(iconLocation, null, rectFLocation, null);

            // 移动画布至文本绘制起点
            cusImageCanvas.translate(iconSize + safeDistance, 0);
            // At this point the origin sits 2 x (iconSize + safeDistance) from the left edge, one
            // column right of the icon. The icon was centered on x = iconSize / 2 of the first
            // offset, 18 raw pixels below the block's top. The block's bottom lies iconSize +
            // safeDistance above the image bottom.
            layoutLocation.draw(cusImageCanvas);

            // restore undoes both translations, so the next block is positioned from the image's
            // own origin again.
            cusImageCanvas.restore();

            // 绘制地址底部矩形
            cusImageCanvas.save();

            // 上移半个safeDistance
            cusImageCanvas.translate(iconSize + safeDistance,
                    safeHeight - (iconSize + safeDistance + layoutLocation.getHeight() + rectFUnder.height() + safeDistance / 2f));

            // The bar's bottom sits half a safeDistance above the location block's top, placing it
            // in the gap between location and date.
            cusImageCanvas.drawRect(rectFUnder, rectPaint);

            cusImageCanvas.restore();

            // 绘制日期
            cusImageCanvas.save();

            // The date's bottom edge ends 1.5 x safeDistance above the location block, leaving
            // room for the bar and the gaps around it.
            cusImageCanvas.translate(iconSize + safeDistance,
                    safeHeight - (iconSize + safeDistance * 2.5f + layoutLocation.getHeight() + layoutDate.getHeight()));

            layoutDate.draw(cusImageCanvas);

            cusImageCanvas.restore();

            // 绘制时间
            cusImageCanvas.save();

            // The time's bottom ends half a safeDistance above the date's top, so at 96 dp it
            // forms the topmost and largest block of the stack.
            cusImageCanvas.translate(iconSize + safeDistance,
                    safeHeight - (iconSize + safeDistance * 3 + layoutLocation.getHeight() + layoutDate.getHeight() + layoutTime.getHeight()));

            layoutTime.draw(cusImageCanvas);

            cusImageCanvas.restore();

            // This one name serves both as the gallery title passed to saveBitmap and as the cache
            // file name.
            String filename = System.currentTimeMillis() + ".jpg";

            // Returns at once while a separate thread encodes the image. The gallery always
            // receives the full-size watermarked bitmap, whatever originalImageLength says, and
            // its success or failure is not reported here.
            saveBitmap(context, bitmap, filename);

            // 获取缓存根目录
            File cacheRoot = context.getCacheDir();

            // The file lives under getCacheDir. getUriForFile below throws unless the
            // BuildConfig.FILEPROVIDER authority covers that directory, and the catch then returns
            // the input Uri.
            File fileCacheWatermarkedImage = new File(cacheRoot.getAbsolutePath() + File.separator + filename);

            // 支持后续删除缓存文件
            fileCacheWatermarkedImage.deleteOnExit();

            FileOutputStream fos = new FileOutputStream(fileCacheWatermarkedImage);

            // A 3000-pixel-wide image gets scale 0.256 and comes out 768 wide, while images 768 or
            // narrower keep their size because compressBitmap caps the scale at 1.
            if (originalImageLength > 0) {
                // 压缩至宽度768
                Bitmap compressedBitmap = compressBitmap(bitmap, 768f / bitmap.getWidth());
                compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }

            fos.flush();

            fos.close();

            // 生成用于文件传递的 Content Uri
            replyUri = FileProvider.getUriForFile(
                    context.getApplicationContext(),
                    BuildConfig.FILEPROVIDER,
                    fileCacheWatermarkedImage);

        } catch (Exception e) {
            // Any failure, such as an unreadable stream, a null icon decode or an uncovered
            // FileProvider path, leaves replyUri at the input Uri.
            e.printStackTrace();
        }

        return replyUri;
    }


    /**
     * With a positive originalImageLength, returns a FileProvider Uri to a quality-80 JPEG in the
     * cache directory at most 768 pixels wide and never enlarged. With zero or below it returns
     * imageUri without opening it. It also returns imageUri on a null decode or any exception.
     */
    public static Uri compressImage(Context context, Uri imageUri, int originalImageLength) {
        if(originalImageLength > 0) {
            try {
                // 将Uri转成Bitmap用于压缩
                Bitmap sourceBitmap;
                try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
                    sourceBitmap = BitmapFactory.decodeStream(inputStream);
                }

                if (sourceBitmap == null) {
                    return imageUri;
                }

                // 压缩至宽度768
                Bitmap bitmap = compressBitmap(sourceBitmap, 768f / sourceBitmap.getWidth());

                String filename = System.currentTimeMillis() + ".jpg";

                // 获取缓存根目录
                File cacheRoot = context.getCacheDir();

                File fileCacheCompressedImage = new File(cacheRoot.getAbsolutePath() + File.separator + filename);

                // 支持后续删除缓存文件
                fileCacheCompressedImage.deleteOnExit();

                FileOutputStream fos = new FileOutputStream(fileCacheCompressedImage);

                // Quality 80 matches the watermark path, so both cached outputs are encoded alike.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

                fos.flush();

                fos.close();

                // 生成用于文件传递的 Content Uri
                return FileProvider.getUriForFile(
                        context.getApplicationContext(),
                        BuildConfig.FILEPROVIDER,
                        fileCacheCompressedImage);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageUri;
    }


    /**
     * Returns a new mutable bitmap with the watermark drawn, leaving the scaled input unpainted.
     * Unlike the Uri variant it writes no file and saves nothing to the gallery. A null
     * sourceBitmap throws inside the try, so null is returned.
     */
    public static Bitmap makeLocationAndTimeWatermarkedBitmap(Context context, Bitmap sourceBitmap, LocationAndTime locationAndTime) {

        Bitmap bitmap = sourceBitmap;

        try {

            //图片最小1440*1040
            if(bitmap.getWidth() < 1440)
            {
                Matrix matrix = new Matrix();
                // One factor for both axes keeps the aspect ratio: a 720 x 1280 image becomes 1440
                // x 2560 and then skips the height step.
                float scaleWidth = 1440f / bitmap.getWidth();
                matrix.postScale(scaleWidth, scaleWidth);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            if(bitmap.getHeight() < 1040)
            {
                Matrix matrix = new Matrix();
                // Runs on the possibly already widened bitmap, so a 1600 x 900 image is scaled by
                // 1040 / 900 to about 1849 x 1040.
                float scaleHeight = 1040f / bitmap.getHeight();
                matrix.postScale(scaleHeight, scaleHeight);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // 各元素绘制
            // 图标
            int iconSize = (int) (32 * context.getResources().getDisplayMetrics().density);

            // 间距
            int safeDistance = (int) (26 * context.getResources().getDisplayMetrics().density);

            // 图片可用基本尺寸
            int safeWidth = bitmap.getWidth() - safeDistance * 3 - iconSize * 3;
            // From here the drawing repeats the Uri variant step for step; the 1440 minimum width
            // gives safeWidth 918 or more at density 3.
            int safeHeight = bitmap.getHeight();

            // 创建需要用到的bitmap
            Bitmap canvasBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // 创建绘制用的字体画笔
            // 地址字体
            TextPaint cusImageTextPaintLocation = new TextPaint();
            cusImageTextPaintLocation.setColor(Color.WHITE);
            cusImageTextPaintLocation.setTextSize(32 * context.getResources().getDisplayMetrics().density);
            cusImageTextPaintLocation.setShadowLayer(4 * context.getResources().getDisplayMetrics().density,
                    0, 6 * context.getResources().getDisplayMetrics().density, context.getColor(R.color.watermark_shadow));

            // 日期字体
            TextPaint cusImageTextPaintDate = new TextPaint();
            cusImageTextPaintDate.setColor(Color.WHITE);
            cusImageTextPaintDate.setStrokeWidth(3);
            cusImageTextPaintDate.setStyle(Paint.Style.FILL_AND_STROKE);

            cusImageTextPaintDate.setTextSize(40 * context.getResources().getDisplayMetrics().density);
            cusImageTextPaintDate.setShadowLayer(4 * context.getResources().getDisplayMetrics().density,
                    0, 6 * context.getResources().getDisplayMetrics().density, context.getColor(R.color.watermark_shadow));

            // 时间字体
            TextPaint cusImageTextPaintTime = new TextPaint();
            cusImageTextPaintTime.setColor(Color.WHITE);
            cusImageTextPaintTime.setStrokeWidth(7);
            cusImageTextPaintTime.setStyle(Paint.Style.FILL_AND_STROKE);

            cusImageTextPaintTime.setTextSize(96 * context.getResources().getDisplayMetrics().density);
            cusImageTextPaintTime.setShadowLayer(4 * context.getResources().getDisplayMetrics().density,
                    0, 6 * context.getResources().getDisplayMetrics().density, context.getColor(R.color.watermark_shadow));

            // 创建绘制用的图形画笔
            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.WHITE);
            rectPaint.setAlpha(51);

            // Bitmap 加载 地址图标
            Bitmap iconLocation = BitmapFactory.decodeResource(context.getResources(), locationAndTime.getIconIDLocation());

            // 生成静态文本布局
            StaticLayout layoutLocation = new StaticLayout(
                    locationAndTime.getLocation(), cusImageTextPaintLocation, safeWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true
            );

            StaticLayout layoutDate = new StaticLayout(
                    locationAndTime.getDate() + " " + locationAndTime.getWeekday(), cusImageTextPaintDate, safeWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true
            );

            StaticLayout layoutTime = new StaticLayout(
                    locationAndTime.getTime(), cusImageTextPaintTime, safeWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true
            );

            // 地址图标位置
            RectF rectFLocation = new RectF(
                    iconSize / 2f - iconLocation.getWidth() / 2f,
                    18,
                    iconSize / 2f + iconLocation.getWidth() / 2f,
                    18 + iconLocation.getHeight());

            // 位置矩形范围
            int locationLength = (int) cusImageTextPaintLocation.measureText(locationAndTime.location);
            RectF rectFUnder = new RectF(0, 0,
                    iconSize + safeDistance + Math.min(safeWidth, locationLength),
                    4 * context.getResources().getDisplayMetrics().density);

            // 画布Canvas
            Canvas cusImageCanvas = new Canvas(canvasBitmap);

            // 绘制地址
            cusImageCanvas.save();

            // 移动画布至左下角,此处坐标如下
            // **************
            // *            *
            // *            *
            // *            *
            // *   · (0, 0) *
            // * 0 -----> X
            // * |          *
            // * ↓ Y        *
            // **************
            cusImageCanvas.translate(iconSize + safeDistance, safeHeight - (layoutLocation.getHeight() + iconSize + safeDistance));

            // 绘制icon_location
            cusImageCanvas.drawBitmap(iconLocation, null, rectFLocation, null);

            // 移动画布至文本绘制起点
            cusImageCanvas.translate(iconSize + safeDistance, 0);
            layoutLocation.draw(cusImageCanvas);

            cusImageCanvas.restore();

            // 绘制地址底部矩形
            cusImageCanvas.save();

            // 上移半个safeDistance
            cusImageCanvas.translate(iconSize + safeDistance,
                    safeHeight - (iconSize + safeDistance + layoutLocation.getHeight() + rectFUnder.height() + safeDistance / 2f));

            cusImageCanvas.drawRect(rectFUnder, rectPaint);

            cusImageCanvas.restore();

            // 绘制日期
            cusImageCanvas.save();

            cusImageCanvas.translate(iconSize + safeDistance,
                    safeHeight - (iconSize + safeDistance * 2.5f + layoutLocation.getHeight() + layoutDate.getHeight()));

            layoutDate.draw(cusImageCanvas);

            cusImageCanvas.restore();

            // 绘制时间
            cusImageCanvas.save();

            cusImageCanvas.translate(iconSize + safeDistance,
                    safeHeight - (iconSize + safeDistance * 3 + layoutLocation.getHeight() + layoutDate.getHeight() + layoutTime.getHeight()));

            layoutTime.draw(cusImageCanvas);

            cusImageCanvas.restore();

            // Only the drawn copy is returned on success; bitmap stays the scaled but unmarked
            // image used on failure.
            return canvasBitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 出错时返回已缩放的图片
        return bitmap;
    }

    /**
     * Mutable holder for the four strings drawn into the watermark and the resource id of the
     * location icon.
     */
    public static class LocationAndTime {

        private String location;
        private String time;
        private String date;
        private String weekday;
        /**
         * Passed to BitmapFactory.decodeResource, which returns null for a resource it cannot
         * decode. Using that null icon then throws in the caller, which falls back to its input.
         */
        private int iconIDLocation;

        public LocationAndTime(String location, String time, String date, String weekday, int iconIDLocation) {
            this.location = location;
            this.time = time;
            this.date = date;
            this.weekday = weekday;
            this.iconIDLocation = iconIDLocation;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getWeekday() {
            return weekday;
        }

        public void setWeekday(String weekday) {
            this.weekday = weekday;
        }

        public int getIconIDLocation() {
            return iconIDLocation;
        }

        public void setIconIDLocation(int iconIDLocation) {
            this.iconIDLocation = iconIDLocation;
        }
    }

    /**
     * Scales both axes by scale, clamped to at most 1 so the result is never larger than source,
     * with filtering on. For example, width 1536 with scale 768 / 1536 = 0.5 yields 768 wide and
     * half the height.
     */
    public static Bitmap compressBitmap(Bitmap source,float scale) {
        Matrix matrix = new Matrix();
        if(scale > 1f) {
            scale = 1f;
        }
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Saves bitmap to the shared image collection on a new thread and returns immediately, with no
     * result or callback. The caller must therefore keep bitmap usable until that thread has
     * encoded it.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        new Thread(() -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Before Android 10 the insertImage call stores the image with fileName as its
                // title, followed by a media-scanner broadcast that carries no file Uri.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileName, "");
                // 保存图片后发送广播通知更新数据库
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
            } else {
                ContentResolver contentResolver = context.getContentResolver();
                // From Android 10 an empty row is inserted first and the JPEG is streamed into it
                // at quality 100, then IS_PENDING is set to 0 on that row.
                Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                if (insertUri != null) {
                    if (!TextUtils.isEmpty(insertUri.toString())) {
                        try (OutputStream outputStream = contentResolver.openOutputStream(insertUri)) {
                            // 保存图片
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            ContentValues values = new ContentValues();
                            // 将 IS_PENDING 项设置为 0，以解除图片的“待定”状态
                            values.put(MediaStore.Images.Media.IS_PENDING, 0);
                            context.getContentResolver().update(insertUri, values, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 保存图片到相册
     *
     * @param context  上下文
     * @param bitmap   图片bitmap
     * @param fileName 图片标题
     * @return 保存后的图片Uri，失败时为null
     */
    public static Uri saveBitmapToAlbum(Context context, Bitmap bitmap, String fileName) {
        // Synchronous form of saveBitmap that reports the outcome. Before Android 10 it returns
        // the string from insertImage parsed as a Uri; otherwise it returns the inserted
        // MediaStore row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileName, "");
            // 保存图片后发送广播通知更新数据库
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
            return path != null ? Uri.parse(path) : null;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (insertUri != null) {
                if (!TextUtils.isEmpty(insertUri.toString())) {
                    try (OutputStream outputStream = contentResolver.openOutputStream(insertUri)) {
                        // 保存图片
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        ContentValues values = new ContentValues();
                        // 将 IS_PENDING 项设置为 0，以解除图片的“待定”状态
                        values.put(MediaStore.Images.Media.IS_PENDING, 0);
                        context.getContentResolver().update(insertUri, values, null, null);
                        return insertUri;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached when insert returns null or an empty Uri, or when opening, writing or
            // updating throws.
            return null;
        }
    }
}
