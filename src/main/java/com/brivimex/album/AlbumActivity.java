/*
 * Runs a two-step photo pick by itself. onCreate opens the gallery picker; the URI of the picked
 * image is sent to a crop activity asking for a 1:1, 256 by 256 output; the crop result is turned
 * into a Base64 PNG string handed to the album callback. A cancelled step, a missing result intent
 * or an image that cannot be decoded reports an empty string to the callback instead. The activity
 * finishes after a failure or after the crop result, but stays open between picking and cropping,
 * and tempFile carries the crop output URI across that gap.
 */
package com.brivimex.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.brivimex.ILog;
import com.brivimex.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AlbumActivity extends Activity{
    /**
     * Request codes tell the two results apart in onActivityResult: 2 is the gallery pick and 3 is
     * the crop.
     */
    private static final int PHOTOZOOM = 2;
    private static final int PHOTORESOULT = 3;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private static final int NONE = 0;

    /**
     * Set by startPhotoZoom and read by getPhoto when the crop result carries no inline bitmap.
     */
    Uri tempFile;
    private ILog log = LogUtils.getLog(Constants.TAG);
    private IAlbumCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before any result arrives, since the success and failure paths both report
        // through it.
        callback = new AlbumCallback();

        Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
        // ACTION_PICK on the external image collection opens a gallery chooser, and its result
        // comes back with request code 2.
        startActivityForResult(intent, PHOTOZOOM);

        log.info("AlbumActivity onCreate:" + this.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.info("onActivityResult, resultCode:"+ resultCode + ", requestCode:" + requestCode);

        // A cancelled picker or cropper sends an empty string and closes, so the caller gets a
        // failure reply rather than none.
        if (resultCode != RESULT_OK) {
            log.info("onActivityResult result code is not RESULT_OK:" + resultCode);
            responseNull();
            finish();
            return;
        }

        if (data == null) {
            log.info("onActivityResult data is null:" + resultCode);
            responseNull();
            finish();
            return;
        }

        if (requestCode == PHOTOZOOM) {
            // The activity is not finished here because the crop result comes back to it.
            startPhotoZoom(data.getData());
            return;
        } else if (requestCode == PHOTORESOULT) {
            Bitmap photo = getPhoto(data);
            if (photo != null) {
                String byteStr = bitmapToBase64(photo);
                // A null from the encoder is reported as an empty string, the same as a missing
                // photo.
                if (byteStr != null) {
                    callback.onPickup(byteStr);
                } else {
                    log.info("byteStrEmpty");
                    responseNull();
                }
            } else {
                log.info("photoEmpty");
                responseNull();
            }
            finish();
        }
        // Reached after the crop result and for any other request code; the pick path has already
        // returned.
        super.onActivityResult(requestCode, resultCode, data);
    }

    String photoToBase64(Bitmap photo) {
        String byteStr = null;
        try {
            log.info("onActivityResult sendBitmap");
            byteStr = bitmapToBase64(photo);
        } catch (Exception e) {
            log.info("ZoomResult:" + e.getMessage());
            e.printStackTrace();
        }
        return byteStr;
    }

    /**
     * Takes the bitmap from the "data" extra when present; otherwise it decodes the file at
     * tempFile. A failure to open or decode is logged and gives null.
     */
    Bitmap getPhoto(Intent data) {
        Bitmap photo = null;
        Bundle extras = data.getExtras();
        if (extras != null && extras.getParcelable("data") != null) {
            log.info("onActivityResult loadFromExtra");
            photo = extras.getParcelable("data");
        } else {
            log.info("onActivityResult loadFromURL:" + tempFile);
            // try-with-resources closes the stream even when decoding fails, and decodeStream
            // returns null for data it cannot decode.
            try (InputStream in = getContentResolver().openInputStream(tempFile)) {
                photo = BitmapFactory.decodeStream(in);
            } catch (Exception e){
                log.info("onActivityResult decodeBitmapError:"+e.getMessage());
            }
        }
        return photo;
    }

    /**
     * An empty string is the failure signal sent to the callback.
     */
    void responseNull() {
        log.info("pickup failed");
        callback.onPickup("");
    }

    /**
     * Encodes the bitmap as PNG, which is lossless so the quality of 100 has no effect, and
     * returns Base64 with line breaks from Base64.DEFAULT, or null for a null bitmap.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                // A ByteArrayOutputStream keeps its bytes after close, because closing it does
                // nothing.
                byte[] bitmapBytes = baos.toByteArray();

                log.info("bitmapToBase64 image size:" + bitmapBytes.length);
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream was already closed in the try block, and closing it again has no
                // effect.
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends the picked image to an activity that handles the crop action, with a square aspect,
     * 256 by 256 output and scaling. It asks for the result both inline and as a JPEG file.
     */
    void startPhotoZoom(Uri uri) {
        log.info("StartPhotoZoom:" + uri);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);
        // getPhoto reads this file when no inline bitmap comes back, and each crop writes to the
        // same file name.
        tempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");

        intent.putExtra("output", tempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The crop result comes back with request code 3.
        startActivityForResult(intent, PHOTORESOULT);
    }
}
