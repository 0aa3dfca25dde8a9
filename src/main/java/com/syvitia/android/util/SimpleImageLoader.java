/*
 * One shared instance owns the executor and the main-thread poster, so every displayImage call
 * queues on the same executor. A url that fails to open or decode is only logged.
 */
package com.syvitia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.UIThread;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image off the main thread and shows it on the main thread.
 */
public class SimpleImageLoader {
    private static final SimpleImageLoader instance = new SimpleImageLoader();
    private final MainTaskExecutor executor = new MainTaskExecutor();
    private final UIThread uiThread = new UIThread();

    public static SimpleImageLoader getInstance() {
        return instance;
    }

    public void displayImage(final ImageView imageView, final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A stream that isn't a decodable image gives null, and the view is left as it
                    // was.
                    if (bitmap == null) {
                        return;
                    }
                    // Views may only be changed on the main thread, so the bitmap is set from a
                    // posted task.
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, from a malformed url to a network error, ends here, and the
                    // view keeps its old image.
                    MLog.e("SimpleImageLoader", "load failed: " + e.getMessage());
                }
            }
        });
    }
}
