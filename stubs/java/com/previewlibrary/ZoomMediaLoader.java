// Stand-in for the picture preview library's ZoomMediaLoader: holds the loader the preview screen uses.
package com.previewlibrary;

import com.previewlibrary.loader.IZoomMediaLoader;

public class ZoomMediaLoader
{
    private static final ZoomMediaLoader INSTANCE = new ZoomMediaLoader();
    private volatile IZoomMediaLoader loader;

    public static ZoomMediaLoader getInstance()
    {
        return INSTANCE;
    }

    public void init(IZoomMediaLoader loader)
    {
        this.loader = loader;
    }

    public IZoomMediaLoader getLoader()
    {
        return loader;
    }
}
