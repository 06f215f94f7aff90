// Stand-in for the device's face engine behind android.media.FaceDetector, as a Robolectric shadow: the host
// has none, so findFaces would find nothing in any frame. This one looks at the frame itself: one face where
// at least 2% of the pixels are skin-coloured, with a confidence that grows with that share (1.0 from 10% on),
// and none in a plain frame. Registered for every run in src/test/resources/robolectric.properties.
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    @RealObject private FaceDetector real;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int skin = 0;
        for (int p : pixels) {
            if (isSkin(Color.red(p), Color.green(p), Color.blue(p))) skin++;
        }
        float share = (float) skin / pixels.length;
        if (share < 0.02f || faces.length == 0) return 0;
        faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, real));
        ReflectionHelpers.setField(faces[0], "mConfidence", Math.min(1f, share * 10));
        return 1;
    }

    /** A common RGB skin rule: bright enough, red above green by more than 15 and above blue. */
    private static boolean isSkin(int r, int g, int b) {
        return r > 95 && g > 40 && b > 20 && r - g > 15 && r > b;
    }
}
