// Stand-in for the picture preview library's preview screen: one picture at a time, full screen on black,
// loaded through ZoomMediaLoader's loader, with an "n/N" number below (for both indicator types).
// A tap or a fling on the picture moves to the next one (after the last, back to the first).
// Views are built in code: the stand-in has no resources.
package com.previewlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;

import java.util.ArrayList;

public class GPreviewActivity extends Activity
{
    private static final String TAG = "hmsoftlog-GPreview";
    private ArrayList<IThumbViewInfo> pictures;
    private int index;
    private ImageView imageView;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getIntent().setExtrasClassLoader(getClassLoader());
        pictures = getIntent().getParcelableArrayListExtra(GPreviewBuilder.EXTRA_DATA);
        if (pictures == null)
            pictures = new ArrayList<>();
        index = getIntent().getIntExtra(GPreviewBuilder.EXTRA_INDEX, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = 48;
        root.addView(indicator, lp);
        setContentView(root);

        // A tap clicks the picture; a fling is caught before it becomes a click.
        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                next();
                return true;
            }
        });
        imageView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        imageView.setOnClickListener(v -> next());
        show();
    }

    private void next()
    {
        if (pictures.isEmpty())
            return;
        index = (index + 1) % pictures.size();
        show();
    }

    private void show()
    {
        if (pictures.isEmpty())
        {
            indicator.setText("0/0");
            return;
        }
        if (index < 0 || index >= pictures.size())
            index = 0;
        indicator.setText((index + 1) + "/" + pictures.size());
        imageView.setImageDrawable(null);
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null)
            loader.displayImage(this, pictures.get(index).getUrl(), imageView);
        else
            Log.w(TAG, "show: no loader");
    }
}
