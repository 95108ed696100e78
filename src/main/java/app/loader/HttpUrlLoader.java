/*
 * Builds Glide load data for ArtistApi models and fetches each over HTTP with a timeout read from
 * the options. Loaders share one model cache held by the Factory, built with 500, so equal models
 * reuse a single instance.
 */
package app.loader;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import options.TimeoutOption;
import options.TranscodeOptions;

import loading.AlbumApi;
import loading.ArtistApi;
import loading.Lockable;
import loading.MixApi;
import loading.PlaylistFragmentFactory;

public class HttpUrlLoader implements PlaylistFragmentFactory {
    /**
     * Key and default of the fetch timeout, read from the options each time load data is built.
     */
    public static final TimeoutOption TIMEOUT = TimeoutOption.of("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    public final Lockable modelCache;

    public HttpUrlLoader(Lockable modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public boolean handles(Object model) {
        return handlesModel((ArtistApi) model);
    }

    @Override
    public PlaylistFragmentFactory.LoadData buildLoadData(Object model, int width, int height, TranscodeOptions options) {
        return buildModelLoadData((ArtistApi) model, width, height, options);
    }

    public PlaylistFragmentFactory.LoadData buildModelLoadData(ArtistApi model, int width, int height, TranscodeOptions options) {
        final ArtistApi resultModel;
        ArtistApi mp3AudioUrl;

        // Reuse an equal cached model, or cache this one
        if (modelCache != null) {
            // The 0, 0 size means the cache is keyed by model alone, so an equal model built later
            // returns the first cached instance.
            mp3AudioUrl = (ArtistApi) modelCache.get(model, 0, 0);
            if (mp3AudioUrl == null) {
                this.modelCache.put(model, 0, 0, model);
                resultModel = model;
            } else {
                resultModel = mp3AudioUrl;
            }
        } else {
            resultModel = model;
        }
        // Unboxed directly, so the options must yield a value for TIMEOUT.
        int timeout = (Integer) options.get(TIMEOUT);
        return new PlaylistFragmentFactory.LoadData(resultModel, new HttpUrlFetcher(resultModel, timeout));
    }

    /**
     * Accepts every model.
     */
    public boolean handlesModel(ArtistApi model) {
        return true;
    }

    public static class Factory implements AlbumApi {
        public final Lockable modelCache = new Lockable(500L);

        @Override
        public PlaylistFragmentFactory build(MixApi multiFactory) {
            return new HttpUrlLoader(modelCache);
        }
    }
}
