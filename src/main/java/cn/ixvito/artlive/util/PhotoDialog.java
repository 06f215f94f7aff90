package cn.ixvito.artlive.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvito.artlive.R;

/**
 * Shows a picture with a confirm and a cancel button.
 */
public class PhotoDialog {
    private final Dialog dialog;
    private final TextView title;
    private final ImageView image;
    private OnClickBottomListener listener;

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public PhotoDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        title = dialog.findViewById(R.id.photo_title);
        image = dialog.findViewById(R.id.photo_image);
        dialog.findViewById(R.id.photo_positive).setOnClickListener(v -> listener.onPositiveClick());
        dialog.findViewById(R.id.photo_negative).setOnClickListener(v -> listener.onNegtiveClick());
    }

    public PhotoDialog setBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
        return this;
    }

    public PhotoDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public PhotoDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
