package cn.ixvito.artlive.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.ixvito.artlive.R;

/**
 * A signature pad with a confirm and a clear button.
 */
public class SignDialog {
    private final Dialog dialog;
    private final TextView title;
    private OnClickBottomListener listener;
    public final SignView signview;

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public SignDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sign);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // a stroke that strays off the pad must not close the dialog
        dialog.setCanceledOnTouchOutside(false);
        title = dialog.findViewById(R.id.sign_title);
        signview = dialog.findViewById(R.id.sign_view);
        dialog.findViewById(R.id.sign_positive).setOnClickListener(v -> listener.onPositiveClick());
        dialog.findViewById(R.id.sign_negative).setOnClickListener(v -> listener.onNegtiveClick());
    }

    public SignDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public SignDialog setOnClickBottomListener(OnClickBottomListener listener) {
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
