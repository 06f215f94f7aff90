package cn.ixvito.artlive.util;

import android.content.Context;

import cn.ixvito.artlive.R;

/**
 * A signature pad with a confirm and a clear button; a stroke that strays off the pad does not
 * close the dialog.
 */
public class SignDialog extends BottomButtonDialog {
    public final SignView signview;

    public SignDialog(Context context) {
        super(context, R.layout.dialog_sign, R.id.sign_title, R.id.sign_positive, R.id.sign_negative);
        signview = dialog.findViewById(R.id.sign_view);
    }
}
