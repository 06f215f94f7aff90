/*
 * Builds a bottom action sheet. builder inflates the layout and creates the Dialog, so it must run
 * before the other setters, which touch the views and dialog it creates. Each addDialogItem
 * appends a row that knows its own position. Tapping a row dismisses the sheet and then calls that
 * row's listener with the position; the cancel button only dismisses.
 */
package cn.ixvito.artlive.live;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.ixvito.artlive.R;

/**
 * Action sheet at the bottom of the window: a title, a list of items and a cancel button. Call
 * builder() first; a tapped item closes the sheet and then calls its listener.
 */
public class LiveBottomDialog
{
    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private LinearLayout mItems;

    public LiveBottomDialog(Context context)
    {
        mContext = context;
    }

    public LiveBottomDialog builder()
    {
        // Inflated without a parent; the Dialog becomes its container through setContentView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_bottom_dialog, null);
        mTitle = view.findViewById(R.id.live_dialog_title);
        mItems = view.findViewById(R.id.live_dialog_items);
        view.findViewById(R.id.live_dialog_cancel).setOnClickListener(v -> mDialog.dismiss());
        mDialog = new Dialog(mContext);
        // Must come before setContentView, as the platform requires window features to be
        // requested first.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        // A transparent window background lets the layout's own background and shape show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Full width, with the height of the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public LiveBottomDialog setTitle(String title)
    {
        mTitle.setText(title);
        // The title shows only after setTitle has been called.
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public LiveBottomDialog setCancelable(boolean cancelable)
    {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public LiveBottomDialog setCanceledOnTouchOutside(boolean cancel)
    {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds an item below the earlier ones. The listener gets the item's 0-based position.
     */
    public LiveBottomDialog addDialogItem(String text, DialogItemColor color, OnDialogItemClickListener listener)
    {
        // The count before this item is added becomes its position, e.g. the third item gets 2.
        final int which = mItems.getChildCount();
        TextView item = (TextView) LayoutInflater.from(mContext)
                .inflate(R.layout.live_bottom_dialog_item, mItems, false);
        item.setText(text);
        item.setTextColor(ContextCompat.getColor(mContext,
                color == DialogItemColor.Red ? R.color.btn_red : R.color.btn_blue));
        item.setOnClickListener(v ->
        {
            // The sheet closes before the listener runs.
            mDialog.dismiss();
            listener.onClick(which);
        });
        mItems.addView(item);
        return this;
    }

    public void show()
    {
        mDialog.show();
    }

    public enum DialogItemColor
    {
        Blue, Red
    }

    public interface OnDialogItemClickListener
    {
        void onClick(int which);
    }
}
