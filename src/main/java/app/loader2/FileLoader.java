/*
 * A Glide decoder that treats every model as a File and wraps it unchanged in a FileResource,
 * ignoring size and options. handles() reports support for every model through isValidSource.
 */
package app.loader2;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.file.FileResource;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileLoader implements ResourceDecoder {
    @Override
    public Resource decode(Object model, int width, int height, Options options) {
        // A model that is not a File throws ClassCastException here.
        return loadResource((File) model, width, height, options);
    }

    @Override
    public boolean handles(Object model, Options options) {
        return isValidSource((File) model, options);
    }

    public Resource loadResource(File source, int width, int height, Options options) {
        return new FileResource(source);
    }

    public boolean isValidSource(File source, Options options) {
        return true;
    }
}
