/*
 * Keeps one process-wide instance that, when constructed, fills three registries and then hands
 * their entries out by class pairs. The registry i holds decoders, b holds model-loader factories,
 * and h_3 holds transcoders. a(Context) builds that instance lazily through f_2 and the modules
 * listed by com.a.a.f.b. The static helpers use the instance to look up a factory for a model
 * class and a resource class. a(int), e() and a(target) each start with com.a.a.j.h.a() before
 * they change anything.
 */
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.a.a.d.b.a.c;
import com.a.a.d.b.b.h;
import com.a.a.d.b.d.a;
import com.a.a.d.c.l;
import com.a.a.d.c.m;
import com.a.a.d.d.a.e;
import com.a.a.d.d.a.g;
import com.a.a.d.d.a.i;
import com.a.a.d.d.a.j;
import com.a.a.d.d.a.n;
import com.a.a.d.d.a.p;
import com.a.a.d.d.d.b;
import com.a.a.d.d.f.d;
import com.a.a.e.k;
import com.a.a.h.b.f;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class e_2 {
    private final a o;
    private final Handler n;
    private final c d;
    private final h e;
    private final com.a.a.d.c.c b;
    private final com.a.a.d.a_2 f;
    private final f g = new f();


    private final com.a.a.g.c i;
    private final e j;
    private final com.a.a.d.d.e.f k_3;

    private final i l;
    private final com.a.a.d.d.e.f m;
    /**
     * Shared instance. It is volatile so the double-checked read in a(Context) sees a fully built
     * object once another thread has assigned it.
     */
    private static volatile e_2 a;

    private final d h_3 = new d();


    /**
     * Registers decoders in i by source and result class, factories in b through a(Class, Class,
     * m), and transcoders in h_3 by resource and result class. The bitmapPool and decodeFormat
     * passed in are the ones handed to the decoders built here.
     */
    e_2(com.a.a.d.b.c_2 engine, h memoryCache, c bitmapPool, Context context,
                com.a.a.d.a_2 decodeFormat) {
        c = engine;
        d = bitmapPool;
        e = memoryCache;
        f = decodeFormat;
        b = new com.a.a.d.c.c(context);
        n = new Handler(Looper.getMainLooper());
        o = new a(memoryCache, bitmapPool, decodeFormat);
        i = new com.a.a.g.c();
        p streamBitmapDecoder = new p(bitmapPool, decodeFormat);
        i.a(InputStream.class, Bitmap.class, streamBitmapDecoder);
        g fileDescriptorBitmapDecoder = new g(bitmapPool, decodeFormat);
        i.a(ParcelFileDescriptor.class, Bitmap.class, fileDescriptorBitmapDecoder);
        // n is built from the two decoders above, so the com.a.a.d.c.g source reuses the same
        // instances as the InputStream and ParcelFileDescriptor entries.
        n imageDecoder = new n(streamBitmapDecoder, fileDescriptorBitmapDecoder);
        i.a(com.a.a.d.c.g.class, Bitmap.class, imageDecoder);

        com.a.a.d.d.d.c gifDecoder = new com.a.a.d.d.d.c(context, bitmapPool);
        i.a(InputStream.class, b.class, gifDecoder);
        i.a(com.a.a.d.c.g.class, com.a.a.d.d.e.a.class,
                new com.a.a.d.d.e.g(imageDecoder, gifDecoder, bitmapPool));
        i.a(InputStream.class, File.class, new com.a.a.d.d.c.d());
        a(File.class, ParcelFileDescriptor.class, new com.a.a.d.c.a.a.a_2());
        a(File.class, InputStream.class, new com.a.a.d.c.b.c.a());
        // int.class and Integer.class are distinct keys, so both are registered with the same
        // factory types. A lookup with one never matches the other.
        a(int.class, ParcelFileDescriptor.class, new com.a.a.d.c.a.c.a());
        a(int.class, InputStream.class, new com.a.a.d.c.b.e.a());
        a(Integer.class, ParcelFileDescriptor.class, new com.a.a.d.c.a.c.a());
        a(Integer.class, InputStream.class, new com.a.a.d.c.b.e.a());
        a(String.class, ParcelFileDescriptor.class, new com.a.a.d.c.a.d.a());
        a(String.class, InputStream.class, new com.a.a.d.c.b.f.a());
        a(Uri.class, ParcelFileDescriptor.class, new com.a.a.d.c.a.e.a());
        a(Uri.class, InputStream.class, new com.a.a.d.c.b.g.a());
        a(URL.class, InputStream.class, new com.a.a.d.c.b.h.a());
        a(com.a.a.d.c.d.class, InputStream.class, new com.a.a.d.c.b.a.a_2());
        a(byte[].class, InputStream.class, new com.a.a.d.c.b.b.a());

        h_3.a(Bitmap.class, j.class,
                new com.a.a.d.d.f.b(context.getResources(), bitmapPool));
        // This transcoder wraps a new com.a.a.d.d.f.b rather than the instance registered just
        // above, though both get the same resources and bitmapPool.
        h_3.a(com.a.a.d.d.e.a.class, com.a.a.d.d.b.b.class,
                new com.a.a.d.d.f.a(new com.a.a.d.d.f.b(context.getResources(), bitmapPool)));

        // j and l each back their own com.a.a.d.d.e.f. c() returns the one built on j, and d()
        // returns the one built on l.
        j = new e(bitmapPool);
        k_3 = new com.a.a.d.d.e.f(bitmapPool, j);
        l = new i(bitmapPool);
        m = new com.a.a.d.d.e.f(bitmapPool, l);
    }

    public static <T> l<T, InputStream> a(Class<T> modelClass, Context context) {
        return a(modelClass, InputStream.class, context);
    }


    public static <T, Y> l<T, Y> a(Class<T> modelClass, Class<Y> resourceClass,
                                                Context context) {
        // A null model class yields null instead of throwing, so callers must handle a null
        // factory.
        if (modelClass == null) {
            if (Log.isLoggable("Glide", Log.DEBUG)) {
                Log.d("Glide", "Unable to load null model, setting placeholder only");
            }
            return null;
        }

        // The first call builds the shared instance, then b is asked for the factory matching the
        // class pair.
        return a(context).f().a(modelClass, resourceClass);
    }


    public static e_2 a(Context context) {
        // The check outside the lock avoids synchronizing once the instance exists. The second
        // check inside stops two threads that both saw null from building two instances.
        if (a == null) {
            synchronized (e_2.class) {
                if (a == null) {
                    // Only the application context is passed on, so an activity given as context
                    // is not what the builder or modules receive.
                    Context applicationContext = context.getApplicationContext();
                    List<com.a.a.f.a> modules = new com.a.a.f.b(applicationContext).a();

                    f_2 builder = new f_2(applicationContext);
                    // The first pass lets each module adjust the builder before anything is built.
                    for (com.a.a.f.a module : modules) {
                        module.a(applicationContext, builder);
                    }
                    a = builder.a();
                    // The second pass runs after a is assigned, so each module gets the finished
                    // instance.
                    for (com.a.a.f.a module : modules) {
                        module.a(applicationContext, a);
                    }
                }
            }
        }
        return a;
    }

    public static h_2 a(FragmentActivity activity) {
        return k.a().a(activity);
    }

    public static void a(com.a.a.h.b.j<?> target) {
        com.a.a.j.h.a();
        com.a.a.h.b_2 request = target.c();
        // If target holds a request, d() is called on it and the target is then cleared to null. A
        // later call on the same target therefore finds nothing to do.
        if (request != null) {
            request.d();
            target.a((com.a.a.h.b_2) null);
        }
    }
    public static <T> l<T, ParcelFileDescriptor> b(
            Class<T> modelClass, Context context) {
        return a(modelClass, ParcelFileDescriptor.class, context);
    }

    public static h_2 b(Context context) {
        return k.a().a(context);
    }

    private final com.a.a.d.b.c_2 c;

    private com.a.a.d.c.c f() {
        return b;
    }

    public c a() {
        return d;
    }

    <Z, R> com.a.a.d.d.f.c<Z, R> a(Class<Z> resourceClass,
                                                       Class<R> transcodeClass) {
        return h_3.a(resourceClass, transcodeClass);
    }

    <R> com.a.a.h.b.j<R> a(ImageView view, Class<R> transcodeClass) {
        return g.a(view, transcodeClass);
    }

    public void a(int level) {
        com.a.a.j.h.a();
        // level goes first to the object passed as memoryCache, then to bitmapPool.
        e.a(level);
        d.a(level);
    }
    public <T, Y> void a(Class<T> modelClass, Class<Y> resourceClass, m<T, Y> factory) {
        m removed = b.a(modelClass, resourceClass, factory);
        // If b.a hands back a factory that was previously registered for this pair, a() is called
        // on it once the new one is in place.
        if (removed != null) {
            removed.a();
        }
    }

    com.a.a.d.b.c_2 b() {
        return c;
    }

    <T, Z> com.a.a.g.b<T, Z> b(Class<T> resourceClass, Class<Z> transcodeClass) {
        // Returns the entry that the constructor registered in i for this pair.
        return i.a(resourceClass, transcodeClass);
    }

    com.a.a.d.d.e.f c() {
        return k_3;
    }

    com.a.a.d.d.e.f d() {
        return m;
    }

    public void e() {
        com.a.a.j.h.a();
        // Same order as a(int): the memoryCache object first, then bitmapPool.
        e.a();
        d.a();
    }
}
