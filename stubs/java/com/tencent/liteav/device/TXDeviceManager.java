// Stand-in for the video cloud SDK's TXDeviceManager (the camera). It only keeps the settings;
// isFrontCamera(), isTorchOn(), getFocusX() and getFocusY() are stand-in getters for runs
// (isAutoFocusEnabled() is part of the real API). The focus point is (-1, -1) until one is set.
package com.tencent.liteav.device;

public class TXDeviceManager
{
    private boolean frontCamera = true;
    private boolean torchOn;
    private boolean autoFocus;
    private int focusX = -1;
    private int focusY = -1;

    public int enableCameraAutoFocus(boolean enable)
    {
        autoFocus = enable;
        return 0;
    }

    public boolean isAutoFocusEnabled()
    {
        return autoFocus;
    }

    public int setCameraFocusPosition(int x, int y)
    {
        focusX = x;
        focusY = y;
        return 0;
    }

    public boolean enableCameraTorch(boolean enable)
    {
        torchOn = enable;
        return true;
    }

    public int switchCamera(boolean frontCamera)
    {
        this.frontCamera = frontCamera;
        return 0;
    }

    public boolean isFrontCamera()
    {
        return frontCamera;
    }

    public boolean isTorchOn()
    {
        return torchOn;
    }

    public int getFocusX()
    {
        return focusX;
    }

    public int getFocusY()
    {
        return focusY;
    }
}
