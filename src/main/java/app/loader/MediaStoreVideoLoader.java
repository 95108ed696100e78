/*
 * Loads MediaStore video thumbnails for content Uris that Context2 marks as video, keyed by a
 * UrlSignature of the Uri. Unlike the image loader, it builds a load only when the options set
 * MixItem.ORIGINAL_SIZE to -1.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import options.TranscodeOptions;

import mediastore.Context2;
import mediastore.MediaStoreHelper;

import image.MixItem;

import signature.UrlSignature;

import loading.AlbumApi;
import loading.MixApi;
import loading.PlaylistFragmentFactory;

public class MediaStoreVideoLoader implements PlaylistFragmentFactory {
    public final Context appContext;

    public MediaStoreVideoLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public boolean handles(Object model) {
        return handlesVideoUri((Uri) model);
    }

    @Override
    public PlaylistFragmentFactory.LoadData buildLoadData(Object model, int width, int height, TranscodeOptions options) {
        return buildVideoLoadData((Uri) model, width, height, options);
    }

    public PlaylistFragmentFactory.LoadData buildVideoLoadData(Uri model, int width, int height, TranscodeOptions options) {
        // Both checks must pass; a valid size with ORIGINAL_SIZE unset still gives null.
        return !Context2.isValidSize(width, height) || !requestsOriginalSize(options) ? null : new PlaylistFragmentFactory.LoadData(new UrlSignature(model), MediaStoreHelper.getVideoThumbnail(this.appContext, model));
    }

    public boolean handlesVideoUri(Uri model) {
        return Context2.isVideoUri(model);
    }

    public final boolean requestsOriginalSize(TranscodeOptions options) {
        // A missing option reads as null and counts as false, as does any value other than -1.
        Long originalSize = (Long) options.get(MixItem.ORIGINAL_SIZE);
        return originalSize != null && originalSize.longValue() == -1L;
    }

    public static class Factory implements AlbumApi {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public PlaylistFragmentFactory build(MixApi multiFactory) {
            return new MediaStoreVideoLoader(this.context);
        }
    }
}
