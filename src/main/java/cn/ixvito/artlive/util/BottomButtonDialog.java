/*
 * Base for dialogs that have a title and two bottom buttons. The constructor loads the subclass's
 * layout into a full-width, untitled dialog that a tap outside does not close, and it wires the
 * two button ids to OnClickBottomListener. Subclasses reach the dialog through the protected field
 * to find their own views.
 */
package cn.ixvito.artlive.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog with a title and a confirm and a cancel button at its bottom, which call
 * OnClickBottomListener; PhotoDialog and SignDialog fill the part between.
 */
public abstract class BottomButtonDialog {
    protected final Dialog dialog;
    private final TextView title;
    private OnClickBottomListener listener;

    public interface OnClickBottomListener {
        void onPositiveClick();

        /**
         * The name is used as it stands by every implementation.
         */
        void onNegtiveClick();
    }

    /**
     * All three ids must be present in layout, since the constructor looks them up and uses them
     * directly.
     */
    protected BottomButtonDialog(Context context, int layout, int titleId, int positiveId, int negativeId) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        title = dialog.findViewById(titleId);
        // The lambdas read listener at click time, so a listener set after construction still
        // receives the clicks.
        dialog.findViewById(positiveId).setOnClickListener(v -> listener.onPositiveClick());
        dialog.findViewById(negativeId).setOnClickListener(v -> listener.onNegtiveClick());
    }

    public BottomButtonDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public BottomButtonDialog setOnClickBottomListener(OnClickBottomListener listener) {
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
