package app.loader2;

import decode.TranscodeOptions;
import decode.ResourceResolver;

import resource.Resource;

import java.io.File;

/**
 * Resolves File models into resources. A model that is not a File throws ClassCastException, and
 * the size and options are ignored.
 */
public class FileLoader implements ResourceResolver {
    @Override
    public Resource load(Object model, int width, int height, TranscodeOptions options) {
        return loadResource((File) model, width, height, options);
    }

    @Override
    public boolean isValid(Object model, TranscodeOptions options) {
        return isValidSource((File) model, options);
    }

    public Resource loadResource(File source, int width, int height, TranscodeOptions options) {
        return new FileResource(source);
    }

    /**
     * Accepts every file without checking that it exists.
     */
    public boolean isValidSource(File source, TranscodeOptions options) {
        return true;
    }
}
