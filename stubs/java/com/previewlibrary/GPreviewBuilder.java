// Stand-in for the picture preview library's GPreviewBuilder: start() opens the stand-in GPreviewActivity
// with the pictures and the first index. Single fling, drag and scale settings are accepted and ignored.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder
{
    static final String EXTRA_DATA = "preview_data";
    static final String EXTRA_INDEX = "preview_index";
    static final String EXTRA_TYPE = "preview_type";

    public enum IndicatorType
    {
        Dot, Number
    }

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity)
    {
        this.activity = activity;
        this.intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity)
    {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> data)
    {
        intent.putParcelableArrayListExtra(EXTRA_DATA, new ArrayList<IThumbViewInfo>(data));
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index)
    {
        intent.putExtra(EXTRA_INDEX, index);
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean singleFling)
    {
        return this;
    }

    public GPreviewBuilder isDisableDrag(boolean disableDrag)
    {
        return this;
    }

    public GPreviewBuilder setIsScale(boolean isScale)
    {
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type)
    {
        intent.putExtra(EXTRA_TYPE, type.name());
        return this;
    }

    public void start()
    {
        activity.startActivity(intent);
    }
}
