// Stand-in for the image loader (com.a.a.e_2): downloads an image off the main thread and sets it on an ImageView.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class e_2 {
    private String url;
    private int placeholder;

    /** with(context) */
    public static e_2 b(Context context) {
        return new e_2();
    }

    /** load(url) */
    public e_2 a(String url) {
        this.url = url;
        return this;
    }

    /** placeholder(resId): shown until the image arrives. */
    public e_2 a(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** A display option of the real loader that a plain ImageView needs nothing for. */
    public e_2 d() {
        return this;
    }

    /** into(view) */
    public void a(ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        Handler main = new Handler(Looper.getMainLooper());
        String source = url;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try (InputStream in = new URL(source).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    main.post(() -> view.setImageBitmap(bitmap));
                }
            } catch (IOException e) {
                Log.w("e_2", "image not loaded: " + source + ": " + e.getMessage());
            }
        });
    }
}
