// Stand-in for the picture preview library's IZoomMediaLoader: the app's picture loader.
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

public interface IZoomMediaLoader
{
    void displayImage(Context context, String path, ImageView imageView);
}
