/*
 * Downloads one picture as a file through Glide and reports the outcome through caller callbacks.
 * download builds the picture's URL, signals the progress indicator, and hands off to loadPicture.
 * loadPicture clears any earlier request and starts a new one into a fresh PhotoTarget, kept in
 * the static pendingTarget. PhotoTarget turns Glide's ready, failed and cleared events into
 * onComplete, onError and onCancel, and a failure bumps the picture's cache signature so the next
 * request for that id uses a new cache key.
 */
package app.billing;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

import zenvedor.christmastree.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import valsaVio.server.ServerData;

public final class PhotoLoader {
    public static final PhotoLoader INSTANCE = new PhotoLoader();
    // Glide target of the running download; cleared before a new download starts.
    private static CustomTarget pendingTarget;

    private PhotoLoader() {
    }

    /**
     * The URL is base + "/apps-android/" + the personal string + "/v" + pics version + "/pics/" +
     * picId, and the "server.url" system property can replace the base; e.g. version 7 and picId
     * 42 end in "/v7/pics/42".
     */
    public static final void download(Context context, int picId, int kind, Boolean flag, Function0<Unit> activateCircularBar, Function1<? super File, Unit> onComplete, Function0<Unit> onCancel, Function0<Unit> onError) {
        String folder = context.getString(R.string.personal);
        String url = System.getProperty("server.url", "https://pics.example") + "/apps-android/" + folder + "/v" + AppState.Companion.getPicsVersion() + "/pics/" + picId;
        // Runs synchronously on the calling thread, before the request is started.
        activateCircularBar.invoke();
        loadPicture(context, url, picId, kind, new OnCompleteWrapper(onComplete), new OnCancelWrapper(onCancel), new OnErrorWrapper(onError));
    }

    /**
     * Does nothing when no download is pending; otherwise Glide's clear calls the target's
     * onLoadCleared, so onCancel runs unless the target's kind is 3.
     */
    public static final void cancelLoad(Context context) {
        if (pendingTarget != null) {
            Glide.with(context).clear(pendingTarget);
            pendingTarget = null;
        }
    }

    private static final void loadPicture(Context context, String url, int picId, int kind, Function1<? super File, Unit> onComplete, Function0<Unit> onCancel, Function0<Unit> onError) {
        // Only one download is live at a time: clearing the previous target fires its
        // onLoadCleared before the new target is stored.
        if (pendingTarget != null) {
            Glide.with(context).clear(pendingTarget);
            pendingTarget = null;
        }
        pendingTarget = new PhotoTarget(kind, onCancel, picId, onError, onComplete);
        // The request uses a ten-second timeout, returns a File, keeps the original bytes in the
        // disk cache and skips the memory cache. The picSignature entry for picId is part of the
        // cache key, so a changed signature forces a fresh download.
        com.bumptech.glide.RequestBuilder<File> request = Glide.with(context).applyDefaultRequestOptions(new RequestOptions().timeout(10000)).asFile().load(url).diskCacheStrategy(DiskCacheStrategy.DATA).signature(new ObjectKey(ServerData.INSTANCE.getPicSignature().get(picId))).skipMemoryCache(true);
        // Glide's into must run on the main thread, so download and cancelLoad are expected to be
        // called there.
        request.into(pendingTarget);
    }

    public static final class PhotoTarget extends CustomTarget {
        final int kind;
        final Function0<Unit> onCancel;
        final Function1<? super File, Unit> onComplete;
        final Function0<Unit> onError;
        final int picId;

        PhotoTarget(int kind, Function0<Unit> onCancel, int picId, Function0<Unit> onError, Function1<? super File, Unit> onComplete) {
            this.kind = kind;
            this.onCancel = onCancel;
            this.picId = picId;
            this.onError = onError;
            this.onComplete = onComplete;
        }

        @Override
        public void onLoadCleared(Drawable drawable) {
            // A target of kind 3 is cleared without calling onCancel; every other kind reports the
            // clear as a cancel.
            if (this.kind != 3) {
                this.onCancel.invoke();
            }
        }

        @Override
        public void onLoadFailed(Drawable drawable) {
            super.onLoadFailed(drawable);
            // Changes the cache signature of this picture before reporting the error.
            ServerData.INSTANCE.getPicSignature().increment(this.picId);
            // Because of that order, a retry started from inside onError already builds its
            // request with the new signature.
            this.onError.invoke();
        }

        public void onFileReady(File file, com.bumptech.glide.request.transition.Transition transition) {
            this.onComplete.invoke(file);
        }

        @Override
        public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
            // The request was built with asFile, so the resource is a File.
            onFileReady((File) resource, transition);
        }
    }

    /**
     * Forwards the file to the caller's callback and returns Unit, adding no behavior of its own.
     */
    static final class OnCompleteWrapper extends Lambda<Unit> implements Function1<File, Unit> {
        final Function1<? super File, Unit> onComplete;

        OnCompleteWrapper(Function1<? super File, Unit> onComplete) {
            super(1);
            this.onComplete = onComplete;
        }

        public final void handleFile(File file) {
            this.onComplete.invoke(file);
        }

        @Override
        public Unit invoke(File file) {
            handleFile(file);
            return Unit.INSTANCE;
        }
    }

    static final class OnCancelWrapper extends Lambda<Unit> implements Function0<Unit> {
        final Function0<Unit> onCancel;

        OnCancelWrapper(Function0<Unit> onCancel) {
            super(0);
            this.onCancel = onCancel;
        }

        @Override
        public Unit invoke() {
            callOnCancel();
            return Unit.INSTANCE;
        }

        public final void callOnCancel() {
            this.onCancel.invoke();
        }
    }

    static final class OnErrorWrapper extends Lambda<Unit> implements Function0<Unit> {
        final Function0<Unit> onError;

        OnErrorWrapper(Function0<Unit> onError) {
            super(0);
            this.onError = onError;
        }

        @Override
        public Unit invoke() {
            callOnError();
            return Unit.INSTANCE;
        }

        public final void callOnError() {
            this.onError.invoke();
        }
    }
}
