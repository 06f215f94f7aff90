// Stand-in for the video cloud SDK's TXBeautyManager. It only keeps the settings;
// getBeautyStyle(), getBeautyLevel() and getWhitenessLevel() are stand-in getters for runs.
package com.tencent.liteav.beauty;

public class TXBeautyManager
{
    private int beautyStyle;
    private float beautyLevel;
    private float whitenessLevel;

    public void setBeautyStyle(int style)
    {
        beautyStyle = style;
    }

    public void setBeautyLevel(float level)
    {
        beautyLevel = level;
    }

    public void setWhitenessLevel(float level)
    {
        whitenessLevel = level;
    }

    public int getBeautyStyle()
    {
        return beautyStyle;
    }

    public float getBeautyLevel()
    {
        return beautyLevel;
    }

    public float getWhitenessLevel()
    {
        return whitenessLevel;
    }
}
