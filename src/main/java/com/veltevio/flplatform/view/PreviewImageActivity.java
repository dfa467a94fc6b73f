/*
 * Displays a remote image: onCreate installs a bare ImageView as the whole content, then a
 * background thread downloads and decodes the URL from the intent and posts the bitmap back to the
 * UI thread.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.veltevio.flplatform.util.frameworks.LogUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the picture at the "image_url" extra. It is fetched off the main thread.
 */
public class PreviewImageActivity extends Activity {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        setContentView(imageView);

        String imageUrl = getIntent().getStringExtra("image_url");
        // Android does not allow network reads on the main thread, so the fetch runs on a new
        // plain thread.
        new Thread(() -> {
            try (InputStream in = new URL(imageUrl).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Views may only be touched on the UI thread; undecodable data gives a null
                // bitmap, which leaves the view empty.
                runOnUiThread(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                LogUtil.throwError("previewImage " + imageUrl + ": " + e);
            }
        }).start();
    }
}
