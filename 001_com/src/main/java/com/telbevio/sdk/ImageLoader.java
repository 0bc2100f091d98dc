package com.telbevio.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by address on two worker threads and shows them in image views on the main thread;
 * keeps them in memory and in files as the options say.
 */
public final class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    private final ExecutorService workers = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());
    private CacheConfig config;
    private LruCache<String, Bitmap> memory;

    public static ImageLoader getInstance() {
        return instance;
    }

    public synchronized void init(final CacheConfig config) {
        this.config = config;
        memory = new LruCache<String, Bitmap>(Math.max(1, config.memoryBytes)) {
            @Override
            protected int sizeOf(final String key, final Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Drops that share of the memory cache. */
    public synchronized void trimMemory(final double share) {
        if (memory != null) {
            memory.trimToSize((int) (memory.size() * (1 - share)));
        }
    }

    public void displayImage(final String url, final ImageView view, final DisplayOptions options,
            final ImageLoadingListener listener) {
        if (listener != null) {
            listener.onLoadingStarted();
        }
        final String key = url + "@" + options.targetWidth + "x" + options.targetHeight;
        Bitmap cached = memory == null ? null : memory.get(key);
        if (cached != null) {
            show(view, cached, listener);
            return;
        }
        workers.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(url, options);
                if (bitmap != null && options.cacheInMemory && memory != null) {
                    memory.put(key, bitmap);
                }
                main.post(new Runnable() {
                    public void run() {
                        show(view, bitmap, listener);
                    }
                });
            }
        });
    }

    private static void show(final ImageView view, final Bitmap bitmap, final ImageLoadingListener listener) {
        if (listener != null && listener.cancelled) {
            return;
        }
        if (bitmap == null) {
            if (listener != null) {
                listener.onLoadingFailed();
            }
            return;
        }
        view.setImageBitmap(bitmap);
        if (listener != null) {
            listener.onLoadingComplete(bitmap);
        }
    }

    private Bitmap load(final String url, final DisplayOptions options) {
        try {
            File file = config == null ? null : new File(config.diskDir, Integer.toHexString(url.hashCode()));
            byte[] data;
            if (file != null && file.exists()) {
                data = java.nio.file.Files.readAllBytes(file.toPath());
            } else {
                data = fetch(url);
                if (file != null && options.cacheOnDisk) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    } catch (IOException e) {
                        file.delete();
                        throw e;
                    }
                }
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            if (options.cacheStrategy == CacheStrategy.MEMORY_SAVING) {
                o.inPreferredConfig = Bitmap.Config.RGB_565;
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, o);
                o.inSampleSize = 1;
                while (options.targetWidth > 0 && o.outWidth / (o.inSampleSize * 2) >= options.targetWidth
                        && options.targetHeight > 0 && o.outHeight / (o.inSampleSize * 2) >= options.targetHeight) {
                    o.inSampleSize *= 2;
                }
                o.inJustDecodeBounds = false;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, o);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] fetch(final String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}
