/*
 * Stand-in for the Tiny image compressor (not served by any registry here). The chain
 * source(path).asFile().withOptions(options).compress(callback) decodes the image, scales it down
 * to at most FileCompressOptions.maxSide pixels on its longer side, re-encodes it as JPEG into the
 * app's cache folder on a worker thread, and calls back on the main thread.
 */
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;

public class Tiny {

    private static final Tiny INSTANCE = new Tiny();
    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public FileCompressor source(String path) {
        return new FileCompressor(path);
    }

    public static class FileCompressOptions {
        public int quality = 76;
        public int maxSide = 1280;
    }

    public class FileCompressor {
        private final String path;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressor(String path) {
            this.path = path;
        }

        public FileCompressor asFile() {
            return this;
        }

        public FileCompressor withOptions(FileCompressOptions options) {
            if (options != null) this.options = options;
            return this;
        }

        public void compress(final FileCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String out = null;
                    Throwable error = null;
                    try {
                        out = compressNow();
                    } catch (Throwable t) {
                        error = t;
                    }
                    final String outfile = out;
                    final Throwable t = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(outfile != null, outfile, t);
                        }
                    });
                }
            }).start();
        }

        private String compressNow() throws Exception {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) throw new IllegalArgumentException("not an image: " + path);
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > options.maxSide) {
                float scale = options.maxSide / (float) longer;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File dir = new File(application.getCacheDir(), "tiny");
            dir.mkdirs();
            File file = new File(dir, System.nanoTime() + ".jpg");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, stream);
            } finally {
                stream.close();
            }
            return file.getAbsolutePath();
        }
    }
}
