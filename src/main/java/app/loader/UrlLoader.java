/*
 * Adapts java.net.URL models to the loader built for ArtistApi models with InputStream data,
 * wrapping each URL in an ArtistApi and passing width, height and options through unchanged.
 */
package app.loader;

import options.TranscodeOptions;

import java.io.InputStream;
import java.net.URL;

import loading.AlbumApi;
import loading.ArtistApi;
import loading.MixApi;
import loading.PlaylistFragmentFactory;

public class UrlLoader implements PlaylistFragmentFactory {
    public final PlaylistFragmentFactory delegate;

    public UrlLoader(PlaylistFragmentFactory urlLoader) {
        this.delegate = urlLoader;
    }

    @Override
    public boolean handles(Object model) {
        return handlesUrl((URL) model);
    }

    @Override
    public PlaylistFragmentFactory.LoadData buildLoadData(Object model, int width, int height, TranscodeOptions options) {
        return buildUrlLoadData((URL) model, width, height, options);
    }

    public PlaylistFragmentFactory.LoadData buildUrlLoadData(URL model, int width, int height, TranscodeOptions options) {
        // The delegate decides the cache key and fetcher; this class adds only the wrapping.
        return this.delegate.buildLoadData(new ArtistApi(model), width, height, options);
    }

    /**
     * Claims every URL without asking the delegate.
     */
    public boolean handlesUrl(URL model) {
        return true;
    }

    public static class Factory implements AlbumApi {
        @Override
        public PlaylistFragmentFactory build(MixApi multiFactory) {
            // The delegate is looked up on each build from the multi-factory, so it is whatever
            // that factory builds for ArtistApi to InputStream at that time.
            return new UrlLoader(multiFactory.build(ArtistApi.class, InputStream.class));
        }
    }
}
