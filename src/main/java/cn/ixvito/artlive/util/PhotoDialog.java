/*
 * Fills the space between BottomButtonDialog's title and buttons with an image.
 */
package cn.ixvito.artlive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.ixvito.artlive.R;

/**
 * Shows a picture with a confirm and a cancel button.
 */
public class PhotoDialog extends BottomButtonDialog {
    private final ImageView image;

    public PhotoDialog(Context context) {
        super(context, R.layout.dialog_photo, R.id.photo_title, R.id.photo_positive, R.id.photo_negative);
        // Found through the base class's dialog, which already holds the dialog_photo layout.
        image = dialog.findViewById(R.id.photo_image);
    }

    public PhotoDialog setBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
        return this;
    }
}
