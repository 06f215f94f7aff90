// Stand-in for the picture preview library's IThumbViewInfo: one picture to show, by its address.
package com.previewlibrary.enitity;

import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable
{
    String getUrl();
}
