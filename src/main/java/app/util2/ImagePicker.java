/*
 * Starts system activities to pick, crop or capture an image; the result comes back through
 * onActivityResult with the caller's request code. Crop and capture output go to fixed files in a
 * webview folder under the app directory, so each new crop or capture overwrites the last one.
 * calcScaledSize fits an image's size inside the screen while keeping its aspect ratio.
 */
package app.util2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;

public class ImagePicker {

    public static void startPick(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
        // If no activity handles the intent, the exception is printed and nothing starts.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pickImage(Activity activity, int requestCode) {
        startPick(activity, "image/*", requestCode);
    }

    public static String getWebviewCacheDir() {
        String picBackupBasePath = StorageUtils.getAppDirectory() + File.separator + "webview";
        // The folder is created on each call so the returned path can be written to right away.
        FileUtils2.createDirectory(picBackupBasePath);
        return picBackupBasePath;
    }

    public static String getCropImagePath() {
        return getWebviewCacheDir() + File.separator + "crop_image.jpg";
    }

    public static void cropImage(Activity activity, Uri inputImageUri, Point outputSize, int requestCode) {
        // Any null argument just returns, and no activity is started.
        if (activity == null || inputImageUri == null || outputSize == null) {
            return;
        }
        cropImageWithSize(activity, inputImageUri, outputSize.x, outputSize.y, requestCode);
    }

    public static void cropImageWithSize(Activity activity, Uri inputImageUri, int width, int height, int requestCode) {
        if (activity == null || inputImageUri == null) {
            return;
        }
        String outputImagePath = getCropImagePath();
        Uri outputImageUri = Uri.fromFile(new File(outputImagePath));
        // The enum's name, JPEG, is sent as the outputFormat extra, which matches the .jpg file
        // name.
        String outputFormat = Bitmap.CompressFormat.JPEG.toString();
        startCrop(activity, inputImageUri, outputImageUri, width, height, outputFormat, requestCode);
    }

    public static void startCrop(Activity activity, Uri inputImageUri, Uri outputImageUri, int width, int height, String outputFormat, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, the input URI is turned into a content URI, and the crop app is
            // granted read and write access to it.
            inputImageUri = UriUtils.toContentUri(activity, inputImageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(inputImageUri, "image/*");
        intent.putExtra("crop", true);
        // The aspect ratio and the output size both use width and height, so the crop keeps their
        // ratio and is scaled to exactly that size.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputImageUri);
        intent.putExtra("outputFormat", outputFormat);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        // With return-data false, the cropped image is not sent back in the result intent; the
        // caller reads it from outputImageUri.
        intent.putExtra("return-data", false);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void captureImage(Activity activity, int requestCode) {
        if(activity==null){
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String photoPath = getCaptureImagePath();
        // The camera writes the photo to the capture file, so the caller reads it from
        // getCaptureImagePath once the result arrives.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.fileToUri(activity, new File(photoPath)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCaptureImagePath() {
       return getWebviewCacheDir() + File.separator + "capture_image.jpg";
    }

    public static Point calcScaledSize(int origWidth, int origHeight) {
        Point point = new Point(origWidth, origHeight);
        // Images that are 10 pixels or smaller on either side get a fixed 150x150.
        if (origWidth <= 10 || origHeight <= 10) {
            point.x = 150;
            point.y = 150;
            return point;
        }
        int screenHeight = DisplayUtil.getScreenHeight(NineAppsApplication.getContext());
        int screenWidth = DisplayUtil.getScreenWidth(NineAppsApplication.getContext());
        float aspectRatio = origHeight * 1.0f / origWidth;
        float hRatio = origHeight * 1.0f / screenHeight;
        float wRatio = origWidth * 1.0f / screenWidth;

        // Scale down to fit the screen, keeping the aspect ratio
        if (hRatio > 1.0f || wRatio > 1.0f) {
            // The side that overshoots the screen more is set to the screen's size, and the other
            // side follows the ratio. Example on a 1080x1920 screen: a 2160x1920 image has hRatio
            // 1.0 and wRatio 2.0, so x becomes 1080 and y becomes 1080 * 0.889 = 960.
            if (hRatio > wRatio) {
                point.x = (int)(screenHeight / aspectRatio);
                point.y = screenHeight;
            } else {
                point.x = screenWidth;
                point.y = (int)(screenWidth * aspectRatio);
            }
        }
        // Images that already fit are returned at their own size and are never scaled up.
        return point;
    }
}
