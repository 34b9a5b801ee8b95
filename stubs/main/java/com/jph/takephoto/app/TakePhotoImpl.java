/*
 * Stand-in for TakePhoto (com.jph.takephoto): starts the host's gallery (ACTION_PICK) or camera
 * (ACTION_IMAGE_CAPTURE into the output Uri) for a result; then crops the image to the CropOptions' aspect, scales
 * it within the CompressConfig's largest side, compresses it (JPEG) under its size, writes it to the output Uri's
 * file and answers takeSuccess(path); a cancelled pick answers takeCancel, an unreadable image takeFail.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks or captures an image for a result, then centre-crops it to the CropOptions' aspect, scales
 * it, JPEG-compresses it and writes it over the output Uri's file. Unlike TakePhoto, no crop
 * screen opens for the user to pick the region, withOwnCrop is never read, and onEnableCompress
 * ignores showCompressDialog, so no progress dialog appears.
 */
public class TakePhotoImpl implements TakePhoto {

    public static final int PICK_FROM_GALLERY = 1001;
    public static final int PICK_FROM_CAPTURE = 1002;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putSerializable("cropOptions", cropOptions);
        outState.putSerializable("compressConfig", compressConfig);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_FROM_GALLERY);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, outPutUri), PICK_FROM_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_GALLERY && requestCode != PICK_FROM_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri source = requestCode == PICK_FROM_GALLERY && data != null ? data.getData() : outPutUri;
        try {
            Bitmap bitmap;
            InputStream in = activity.getContentResolver().openInputStream(source);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                listener.takeFail("not an image: " + source);
                return;
            }
            byte[] jpeg = compress(crop(bitmap));
            FileOutputStream out = new FileOutputStream(outPutUri.getPath());
            try {
                out.write(jpeg);
            } finally {
                out.close();
            }
            listener.takeSuccess(outPutUri.getPath());
        } catch (IOException | RuntimeException e) {
            listener.takeFail(e.toString());
        }
    }

    /** the centre of the image in the crop's aspect, scaled within the largest side */
    private Bitmap crop(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        if (cropOptions != null) {
            int ax = cropOptions.getAspectX(), ay = cropOptions.getAspectY();
            if ((long) w * ay > (long) h * ax) {
                w = h * ax / ay;
            } else {
                h = w * ay / ax;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        int max = compressConfig == null ? 0 : compressConfig.getMaxPixel();
        if (max > 0 && Math.max(w, h) > max) {
            float scale = (float) max / Math.max(w, h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        return cropped;
    }

    /** JPEG at the highest quality (in steps of 10) that fits the size limit */
    private byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (compressConfig != null && out.size() > compressConfig.getMaxSize() && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
