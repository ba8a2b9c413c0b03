/*
 * Scales, crops, rounds, merges, converts and decodes Android bitmaps through static helpers that
 * share no state. Cropping flows from scaleByDensity or scaleAndCrop into scaleAndCropWithMatrix,
 * which picks a scale from the two aspect ratios and cuts out the centered region.
 * saveBitmapToFile can pass the image through createRoundedBitmap before writing it. Merging
 * places images on a grid through repeated calls to drawBitmapAt. Both file decoders read the
 * image bounds first, so calculateInSampleSize can choose a power-of-two sample size before the
 * real decode.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <pre>
 *     desc   : utils about image
 * </pre>
 */
public class BitmapUtils {

    /**
     * Scales and crops the bitmap to an icon size matching the screen density.
     */
    public static Bitmap scaleByDensity(Context context, Bitmap source) {
        // Density is compared for exact equality, so a value between the listed buckets, such as
        // 2.625, falls through to the 72-pixel default. For density 2.0 the source is cropped to
        // 96×96.
        int side;
        double density = context.getResources().getDisplayMetrics().density;
        if (density == 0.75) {
            side = 36;
        } else if (density == 1) {
            side = 48;
        } else if (density == 1.5) {
            side = 72;
        } else if (density == 2) {
            side = 96;
        } else if (density == 2.5) {
            side = 144;
        } else if (density == 3) {
            side = 180;
        } else if (density == 4){
            side = 192;
        } else {
            side = 72;
        }
        // scaleAndCrop adds the scale-up flag, so a source smaller than the side is enlarged
        // rather than padded.
        return scaleAndCrop(source, side, side);
    }

    /**
     * 图片剪成圆角
     *
     * @param bitmap 图片资源
     * @param scale  缩放比例
     * @param roundr 圆角弧度
     * @return 剪切后生成
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap, float scale, float roundr, Bitmap.Config config) {
        // The output size is the source size times scale, truncated toward zero; with scale 1.0 it
        // matches the source.
        int targetWidth = (int) (bitmap.getWidth() * scale);
        int targetHeight = (int) (bitmap.getHeight() * scale);
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, config);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, targetWidth, targetHeight);
        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so the corners cut away by the mask stay at zero
        // alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        // The black rounded rectangle is only a mask, and its colour never shows, because SRC_IN
        // below keeps the bitmap's pixels only where the mask is opaque. The mask must be drawn
        // before the transfer mode is set; otherwise it would itself be composited away.
        canvas.drawRoundRect(dst, roundr, roundr, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawing with the src and dst rects also does the scaling, so rounding and resizing
        // happen in one pass.
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * PNG is lossless, so the encoder ignores the quality argument of 0 and the image quality is
     * not lowered.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, File target, boolean round) {
        saveBitmapToFile(context, bitmap, target, round, Bitmap.CompressFormat.PNG,
                0);
    }

    /**
     * 保存图片文件到本地
     *
     * @param context 上下文
     * @param bitmap  图片资源
     * @param target  目标文件
     * @param round   是否剪成圆角
     */
    public static void saveBitmapToFile(Context context, Bitmap bitmap, File target, boolean round,
                                        Bitmap.CompressFormat format, int quality) {
        try {
            // Rounding uses scale 1.0 and a 10-pixel corner radius and produces a new ARGB_8888
            // copy, leaving the caller's bitmap as it was.
            Bitmap toUseBitmap = round ? createRoundedBitmap(bitmap, 1.0f, 10.0f,
                    Bitmap.Config.ARGB_8888) : bitmap;
            FileOutputStream fos = new FileOutputStream(target);
            toUseBitmap.compress(format, quality, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // Open and write failures are only printed and the method returns normally, so callers
            // cannot tell whether the file was written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定宽和高进行缩放裁剪，不带额外标志
     *
     * @param source 图片资源
     * @param width  裁剪宽度
     * @param height 裁剪高度
     */
    public static Bitmap scaleAndCrop(Bitmap source, int width, int height) {
        return scaleAndCrop(source, width, height, 0);
    }

    /**
     * 指定宽和高进行缩放裁剪
     *
     * @param source 资源图片
     * @param width  裁剪宽度
     * @param height 裁剪高度
     * @param type   缩放裁剪标志，1 为允许放大，2 为回收源图片
     */
    public static Bitmap scaleAndCrop(Bitmap source, int width, int height, int type) {
        if (source == null) {
            return null;
        }

        // Compute the scaling factors to fit the new height and width,
        // respectively.
        float scaleFactor = 1.0f;
        // The scale comes from the shorter side: a portrait source is fitted to the target width,
        // anything else to the target height. For example, 200×100 into 96×96 gives 96/100 = 0.96.
        if (source.getWidth() < source.getHeight()) {
            scaleFactor = width / (float) source.getWidth();
        } else {
            scaleFactor = height / (float) source.getHeight();
        }

        Matrix m = new Matrix();
        m.setScale(scaleFactor, scaleFactor);
        // OR-ing in flag 1 always allows scaling up, so the unscaled small-source branch of
        // scaleAndCropWithMatrix is never reached from here. That method also replaces this
        // matrix's scale or discards the matrix.
        Bitmap dest = scaleAndCropWithMatrix(m, source, width, height, type
                | 1);
        return dest;
    }

    /**
     * Scales the image so that it covers the target region and crops the
     * centered part of it. Without flag 1 a source smaller than the region is
     * drawn centered without scaling; flag 2 recycles the source.
     */
    public static  Bitmap scaleAndCropWithMatrix(Matrix m, Bitmap source, int width, int height, int type) {
        boolean scaleUp = (type & 1) != 0;
        boolean recycleSource = (type & 2) != 0;

        int deltaX = source.getWidth() - width;
        int deltaY = source.getHeight() - height;

        Bitmap dest;
        // Runs only without flag 1, when the source is narrower or shorter than the target. It
        // copies an unscaled window no larger than the target, centered in both source and result.
        // A 50×200 source into 100×100 takes source rows 50 to 150 and draws them at x 25 to 75,
        // leaving the sides transparent.
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dest);
            int dx = Math.max(0, deltaX / 2);
            int dy = Math.max(0, deltaY / 2);
            Rect src = new Rect(dx, dy, Math.min(width, source.getWidth()) + dx,
                    Math.min(height, source.getHeight()) + dy);
            int dstX = (width - src.width()) / 2;
            int dstY = (height - src.height()) / 2;
            Rect dst = new Rect(dstX, dstY, width - dstX, height - dstY);
            canvas.drawBitmap(source, src, dst, null);
            // The source can be recycled here because dest is a separate bitmap that no longer
            // refers to it.
            if (recycleSource) {
                source.recycle();
            }
            return dest;
        }

        float srcAspect = (float) source.getWidth() / (float) source.getHeight();
        float dstAspect = (float) width / (float) height;

        // The aspect comparison chooses which side must match exactly. A wider source is fitted by
        // height and then cropped horizontally; a taller or equal one is fitted by width and
        // cropped vertically.
        if (srcAspect > dstAspect) {
            // Image is wider than the target aspect ratio

            float scaleFactor = (float) height / (float) source.getHeight();
            // setScale replaces any scale the caller put in m. A factor from 0.9 to 1.0 inclusive
            // skips resampling: 200×100 into 96×96 gives 0.96, so the source is cropped as it is.
            // 400×200 into 100×100 gives 0.5, so it is first scaled to 200×100.
            if (scaleFactor < 0.9f || scaleFactor > 1.0f) {
                m.setScale(scaleFactor, scaleFactor);
            } else {
                m = null;
            }

        } else {
            // Image is taller than the target aspect ratio
            float scaleFactor = (float) width / (float) source.getWidth();
            if (scaleFactor < 0.9f || scaleFactor > 1.0f) {
                m.setScale(scaleFactor, scaleFactor);
            } else {
                m = null;
            }
        }

        // Passing true filters the scaled copy. With m null no intermediate bitmap is made, and
        // dest is the source itself.
        if (m != null) {
            dest = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), m, true);
        } else {
            dest = source;
        }

        // The source is recycled only when a scaled copy exists; otherwise dest is the source and
        // is still needed for the crop below.
        if (recycleSource && dest != source) {
            source.recycle();
        }

        // The crop takes the center. In the unscaled 200×100 example dx is 104 and dy is 4, so the
        // 96×96 window starts at (52, 2).
        int dx = Math.max(0, dest.getWidth() - width);
        int dy = Math.max(0, dest.getHeight() - height);
        Bitmap bmp = Bitmap.createBitmap(dest, dx / 2, dy / 2, width, height);

        // createBitmap can hand back dest itself when the window covers all of it. So dest is
        // recycled only when a separate result exists and dest is either an intermediate scaled
        // copy or a source the caller asked to recycle.
        if (bmp != dest && (recycleSource || dest != source)) {
            dest.recycle();
        }
        return bmp;
    }

    /**
     * 讲drawable对象转成bitmap
     * @param d drawable 对象
     * @return 图片资源
     */
    public static Bitmap drawableToBitmap(Drawable d) {
        Bitmap result = null;
        if (d != null) {
            // Opaque drawables get RGB_565, which has no alpha channel and uses half the memory of
            // ARGB_8888; anything translucent keeps alpha. A drawable without an intrinsic size
            // reports -1, which createBitmap rejects with an exception.
            int w = d.getIntrinsicWidth();
            int h = d.getIntrinsicHeight();
            Bitmap.Config config = d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;

            result = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(result);
            // A drawable paints into its bounds, so they must be set before draw for it to fill
            // the whole new bitmap.
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
        }
        return result;
    }

    /**
     * bitmap转成drawable对象
     * @param context   上下文
     * @param bitmap    图片资源
     * @return  drawable对象
     */
    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        // The resources supply the display density the drawable uses to size the bitmap when
        // drawn.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return drawable;
    }

    /**
     * bitmap转成流，压缩质量为100
     * @param bitmap 图片资源
     * @return inputstream
     */
    public static InputStream bitmapToStream(Bitmap bitmap) {
        return compressToStream(bitmap, 100);
    }

    /**
     * bitmap按PNG格式压缩成流
     * @param bitmap 图片资源
     * @param quality 压缩质量
     * @return inputstream
     */
    public static InputStream compressToStream(Bitmap bitmap, int quality) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The format is PNG, which is lossless and ignores the quality hint, so the quality value
        // does not change the image. The encoded bytes are held in memory, and the returned stream
        // reads from a byte array.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, os);
        InputStream inputStream = new ByteArrayInputStream(os.toByteArray());
        return inputStream;
    }

    /**
     * 合并多张图片
     *
     * @param column      合成图片总的列数
     * @param spaceLength 图片之间的横向间距
     * @param mBitmap     待合成的图片数组
     * @return null    合成失败
     */

    public static Bitmap mergeBitmaps(int column, int spaceLength, Bitmap... mBitmap) {
        if (column <= 0) {
            return null;
        }

        if (mBitmap == null || mBitmap.length == 0) {
            return null;
        }

        // Every grid cell is as wide as the widest input and as tall as the tallest, which may be
        // different bitmaps; smaller images sit at the top-left of their cell. A null element
        // makes this loop throw.
        int imageWidth = 0;
        int imageHeight = 0;
        for (Bitmap bitmap : mBitmap) {
            imageWidth = imageWidth <= bitmap.getWidth() ? bitmap.getWidth() : imageWidth;
            imageHeight = imageHeight <= bitmap.getHeight() ? bitmap.getHeight() : imageHeight;
        }

        int rows = 1; // 图片总的行数
        // With no more images than columns, the grid is one row with exactly as many cells as
        // images. Otherwise the row count rounds up, so 5 images in 2 columns give 3 rows.
        if (column >= mBitmap.length) {
            column = mBitmap.length;
        } else {
            rows = mBitmap.length % column == 0 ? (mBitmap.length / column)
                    : (mBitmap.length / column + 1);
        }

        // Spacing is added only between columns, never between rows: 2 columns of 100-pixel cells
        // with spacing 10 make a result 210 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(imageWidth * column + (column - 1) * spaceLength,
                imageHeight * rows, Bitmap.Config.ARGB_4444);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < column; j++) {
                // In a partial last row the index runs past the array end and that row stops, for
                // example at index 5 with 5 images.
                int index = i * column + j;
                if (index >= mBitmap.length) {
                    break;
                }

                // For j ≥ 1 this equals j × (imageWidth + spaceLength), which matches the total
                // width computed above.
                int posx = (j * imageWidth + (j > 0 ? j * spaceLength : 0));
                int posy = (i * imageHeight);
                PointF bitmapPos = new PointF(posx, posy);
                // Each placement returns a new full-size bitmap holding everything drawn so far,
                // and that bitmap replaces the previous result.
                bitmap = drawBitmapAt(bitmap, mBitmap[index], bitmapPos);
            }
        }

        return bitmap;
    }

    /**
     * 将图片按坐标合成
     *
     * @param backGroundbm 背景
     * @param bitmap       需要合成的图片
     * @param mPointF      图片在x轴，y轴的定位
     * @return 合成图片后的大图
     */
    public static Bitmap drawBitmapAt(Bitmap backGroundbm, Bitmap bitmap, PointF mPointF) {
        // Any null argument returns null instead of a composite. The background is never drawn on:
        // its pixels are copied into the new bitmap, and any part of the overlay beyond its edges
        // is clipped.
        if (backGroundbm == null || bitmap == null || mPointF == null) {
            return null;
        }

        Bitmap bmOverlay = Bitmap.createBitmap(backGroundbm.getWidth(), backGroundbm.getHeight(),
                Bitmap.Config.ARGB_4444); // 创建一个新的和SRC长度宽度一样的位图
        Canvas cvOverlay = new Canvas(bmOverlay);
        cvOverlay.drawBitmap(backGroundbm, 0, 0, null); // 画入背景图片
        cvOverlay.drawBitmap(bitmap, mPointF.x, mPointF.y, null); // 画入覆盖图片，同时指定位置
        cvOverlay.save();
        cvOverlay.restore();

        return bmOverlay;
    }

    /**
     * 解析文件返回bitmap
     *
     * @param context 上下文
     * @param imgPath 输入的文件
     * @return 文件创建的bitmap
     */
    public static Bitmap decodeSampledFile(Context context, String imgPath) {
        try {
            // Decoding takes two passes. With inJustDecodeBounds set, only the size is read into
            // options for calculateInSampleSize; the second pass below loads the pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);

            // 获取到这个图片的原始宽度和高度
            final int width = options.outWidth;
            final int height = options.outHeight;

            int reqHeigh = DisplayUtil.getScreenHeight(context);
            int reqWidth = DisplayUtil.getScreenWidth(context);

            // The target is twice the screen size, limited to 2048 per side, so a 1080×1920 screen
            // gives 2160×3840 and then 2048×2048. Because the doubled height is even, the height
            // check also caps it at exactly 2048.
            reqWidth = reqWidth * 2;
            reqHeigh = reqHeigh * 2;
            // 压缩图片
            if (reqWidth > 2048) {
                reqWidth = 2048;
            }
            if (reqHeigh - 1 > 2048) {
                reqHeigh = 2048;
            }

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeigh);
            // RGB_565 halves memory compared with ARGB_8888 but drops any transparency.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;

            // 设置为false,解析Bitmap对象加入到内存中
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imgPath, options);
        } catch (Exception e) {
            // Only Exceptions become null here; an OutOfMemoryError is an Error and passes up to
            // the caller. A missing or undecodable file already yields null from decodeFile.
            return null;
        }
    }

    /**
     * 依据所需宽高信息对Bitmap取样
     *
     * @param imagePath 图片文件路径
     * @param reqWidth  需要的宽度
     * @param reqHeight 需要的高度
     * @return Bitmap
     */
    public static Bitmap decodeScaledBitmap(String imagePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 设置为true,仅仅解析图片的尺寸和类型
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // 计算压缩比
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Unlike decodeSampledFile, this keeps ARGB_8888 with alpha and asks for a mutable result
        // that callers may draw on.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        options.inMutable = true;

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError error) {
            // After an out-of-memory failure it retries twice, doubling the sample size each time,
            // so a first size of 2 is retried at 4 and then 8. If every attempt fails, bitmap
            // stays null and null is returned.
            int i = 1;
            while (i++ <= 2) {
                options.inSampleSize = options.inSampleSize * 2;
                try {
                    return BitmapFactory.decodeFile(imagePath, options);
                } catch (OutOfMemoryError anotherError) {
                    // retry with a larger sample size
                }
            }
        }
        return bitmap;
    }

    /**
     * 计算压缩比
     *
     * @param options   {@link BitmapFactory.Options}
     * @param reqWidth  需要的宽度
     * @param reqHeight 需要的高度
     * @return 压缩比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When neither requested side is positive, no downsampling is done.
        if (reqWidth <= 0 && reqHeight <= 0) {
            return inSampleSize;
        }


        if (height > reqHeight || width > reqWidth) {

            // 计算出实际宽度和目标宽度的比率
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles only while halving again would still leave both decoded sides above the
            // request.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // 像素总数仍超过阈值时继续加大采样率
            long pixels = width * height / inSampleSize;
            // A second pass bounds memory: the pixel count divided by the sample size is compared
            // with twice the requested area, halving it and doubling the sample size until it
            // fits. For 4000×3000 with a 1000×1000 request, the first loop ends at 2 and gives
            // 6,000,000. Halving gives 3,000,000, still above 2,000,000, so the size becomes 4;
            // the next halving gives 1,500,000 and the loop stops with 4.
            long valve = reqWidth * reqHeight * 2;

            while (pixels > valve) {
                pixels = pixels / 2;
                if (pixels <= valve) {
                    break;
                }

                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /*
     * Scale the bitmap by the given factors
     */
    public static Bitmap scaleBitmap(Bitmap unscaledBitmap, float widthScale, float heightScale) {
        Bitmap scaleBitmap = null;
        try {
            // The result has the source's dimensions. The matrix-scaled copy is drawn 1:1 from its
            // top-left, so a factor above 1 keeps the top-left part of the enlarged image, and a
            // factor below 1 leaves the area beyond the shrunken copy transparent.
            scaleBitmap =
                    Bitmap.createBitmap(unscaledBitmap.getWidth(),
                            unscaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            int width = scaleBitmap.getWidth();
            int height = scaleBitmap.getHeight();

            Canvas targetCanvas = new Canvas(scaleBitmap);
            Matrix matrix = new Matrix();
            matrix.postScale(widthScale, heightScale);
            Bitmap matrixBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0, width, height, matrix, true);
            targetCanvas.drawBitmap(matrixBitmap, new Rect(0, 0, unscaledBitmap.getWidth(),
                    unscaledBitmap.getHeight()), new Rect(0, 0, width, height), null);
        } catch (Throwable e) {
            NineAppsApplication.isDebug();
            // Any failure, including running out of memory, returns the unscaled input itself
            // rather than a copy.
            scaleBitmap = unscaledBitmap;
        }
        return scaleBitmap;
    }

}
