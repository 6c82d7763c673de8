// Stand-in for OpenCV's Android bridge org.opencv.android.Utils (bitmapToMat / matToBitmap),
// which the desktop OpenCV jar lacks: pixels go through Bitmap.getPixels/setPixels, and the Mat
// holds them in RGBA byte order (CV_8UC4), as OpenCV's own Android Utils does.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Fills mat (reallocated to the bitmap's size) with the bitmap's pixels as CV_8UC4 RGBA. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        // getPixels gives unpremultiplied colours, so translucent pixels differ from OpenCV's
        // bitmapToMat, which copies the bitmap's premultiplied bytes unless told to unpremultiply.
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            rgba[4 * i] = (byte) (color >> 16);
            rgba[4 * i + 1] = (byte) (color >> 8);
            rgba[4 * i + 2] = (byte) color;
            rgba[4 * i + 3] = (byte) (color >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Writes a CV_8UC1 (grey), CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat of the bitmap's size into it. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int channels = mat.channels();
        if (mat.cols() != width || mat.rows() != height || mat.depth() != CvType.CV_8U
                || (channels != 1 && channels != 3 && channels != 4)) {
            throw new IllegalArgumentException("Mat " + mat + " does not fit a " + width + "x" + height + " bitmap");
        }
        Mat source = mat.isContinuous() ? mat : mat.clone();
        byte[] data = new byte[width * height * channels];
        source.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int at = i * channels;
            int r = data[at] & 0xff;
            int g = channels == 1 ? r : data[at + 1] & 0xff;
            int b = channels == 1 ? r : data[at + 2] & 0xff;
            int a = channels == 4 ? data[at + 3] & 0xff : 0xff;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        if (source != mat) {
            source.release();
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
