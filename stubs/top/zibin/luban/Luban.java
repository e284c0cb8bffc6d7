// Stand-in for Luban (image compression): downsamples images to a JPEG in the cache dir on a background thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Luban {
    private static final int MAX_SIDE = 1280, QUALITY = 60;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final Context context;
    private final List<File> files = new ArrayList<>();
    private int ignoreKb;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    private Luban(Context context) { this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context; }
    public static Luban with(Context context) { return new Luban(context); }
    public Luban load(File file) { files.add(file); return this; }
    public Luban ignoreBy(int sizeKb) { ignoreKb = sizeKb; return this; }
    public Luban filter(CompressionPredicate predicate) { this.predicate = predicate; return this; }
    public Luban setCompressListener(OnCompressListener listener) { this.listener = listener; return this; }

    /** onStart, then one onSuccess(file) or onError(e) per loaded file, all on the main thread. */
    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        final OnCompressListener l = listener;
        final List<File> todo = new ArrayList<>(files);
        if (l != null) main.post(l::onStart);
        new Thread(() -> {
            for (File file : todo) {
                try {
                    final File out = compress(file);
                    if (l != null) main.post(() -> l.onSuccess(out));
                } catch (final Exception e) {
                    if (l != null) main.post(() -> l.onError(e));
                }
            }
        }, "luban").start();
    }

    private File compress(File file) throws IOException {
        String path = file.getAbsolutePath();
        if ((predicate != null && !predicate.apply(path)) || file.length() <= ignoreKb * 1024L) return file;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) throw new IOException("cannot decode " + path);
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (bitmap == null) throw new IOException("cannot decode " + path);
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) throw new IOException("cannot write " + out);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
