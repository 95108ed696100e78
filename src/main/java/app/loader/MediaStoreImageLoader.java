/*
 * Loads MediaStore image thumbnails for content Uris that Context2 marks as images. Each load is
 * keyed by a UrlSignature of the Uri and uses the application context, so the loader does not hold
 * on to an activity.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import options.TranscodeOptions;

import mediastore.Context2;
import mediastore.MediaStoreHelper;

import signature.UrlSignature;

import loading.AlbumApi;
import loading.MixApi;
import loading.PlaylistFragmentFactory;

public class MediaStoreImageLoader implements PlaylistFragmentFactory {
    public final Context appContext;

    public MediaStoreImageLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public boolean handles(Object model) {
        return handlesImageUri((Uri) model);
    }

    @Override
    public PlaylistFragmentFactory.LoadData buildLoadData(Object model, int width, int height, TranscodeOptions options) {
        return buildImageLoadData((Uri) model, width, height, options);
    }

    public PlaylistFragmentFactory.LoadData buildImageLoadData(Uri model, int width, int height, TranscodeOptions options) {
        // Returns null, meaning no load, when Context2 rejects the requested width and height;
        // otherwise the thumbnail fetcher comes from MediaStoreHelper.
        return !Context2.isValidSize(width, height) ? null : new PlaylistFragmentFactory.LoadData(new UrlSignature(model), MediaStoreHelper.getImageThumbnail(this.appContext, model));
    }

    public boolean handlesImageUri(Uri model) {
        return Context2.isImageUri(model);
    }

    public static class Factory implements AlbumApi {
        public final Context context;

        /**
         * Keeps the context as given; each loader it builds switches to the application context.
         */
        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public PlaylistFragmentFactory build(MixApi multiFactory) {
            return new MediaStoreImageLoader(this.context);
        }
    }
}
