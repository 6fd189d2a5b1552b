// Stand-in for Trinea's android-common ImageCache: pictures by url in memory, fetched over HTTP
// in the background, and saved to / restored from the app's cache dir.
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(100);
    private final ExecutorService loader = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageCache() {
    }

    /** Shows the picture of url in view; the view's tag holds the url it wants. */
    public void get(final String url, final ImageView view) {
        view.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Writes the cached pictures as PNG files named tag + index, and their urls (one a line) under tag. */
    public void saveDataToDb(Context context, String tag) {
        // Writes PNG files to the cache dir and the url list to SharedPreferences rather than to a
        // database, as android-common's ImageCache does; initData reads only this format.
        StringBuilder urls = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, Bitmap> entry : cache.snapshot().entrySet()) {
            File file = new File(context.getCacheDir(), tag + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                continue;
            }
            urls.append(entry.getKey()).append('\n');
            i++;
        }
        context.getSharedPreferences("image_cache", Context.MODE_PRIVATE).edit()
                .putString(tag, urls.toString()).apply();
    }

    /** Reads back into memory what saveDataToDb wrote under tag. */
    public void initData(Context context, String tag) {
        String urls = context.getSharedPreferences("image_cache", Context.MODE_PRIVATE).getString(tag, "");
        if (urls.isEmpty()) {
            return;
        }
        String[] lines = urls.split("\n");
        for (int i = 0; i < lines.length; i++) {
            File file = new File(context.getCacheDir(), tag + i + ".png");
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                cache.put(lines[i], bitmap);
            }
        }
    }
}
