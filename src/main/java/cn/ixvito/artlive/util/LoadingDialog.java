/*
 * Wraps a no-title dialog with a message. Each public call is posted to a Handler on the main
 * looper, so it is safe to call from worker threads.
 */
package cn.ixvito.artlive.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import cn.ixvito.artlive.R;

/**
 * A spinner with a message. Every call may come from any thread: it runs on the main looper.
 */
public class LoadingDialog {
    /**
     * Posts from one thread run in the order they were made, e.g. show followed by dismiss leaves
     * the dialog closed.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Dialog dialog;
    private final TextView message;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps do not close the spinner.
        dialog.setCanceledOnTouchOutside(false);
        message = dialog.findViewById(R.id.loading_message);
    }

    public void show() {
        main.post(dialog::show);
    }

    public void dismiss() {
        main.post(dialog::dismiss);
    }

    /**
     * The name is used as it stands.
     */
    public void setMassage(String text) {
        main.post(() -> message.setText(text));
    }
}
