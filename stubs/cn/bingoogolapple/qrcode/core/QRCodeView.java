// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode), which no registry serves: the camera is a device, so preview and live scanning do nothing; decoding a picture (decodeQRCode) is real.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A black frame where the camera preview would be. decodeQRCode decodes off the main thread and reports to the
 * Delegate on it, with null when the picture holds no code, as the library does.
 */
public abstract class QRCodeView extends FrameLayout {

    protected Delegate mDelegate;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
    }

    public void startCamera(int cameraFacing) {
    }

    public void stopCamera() {
    }

    public void startSpot() {
    }

    public void stopSpot() {
    }

    public void startSpotAndShowRect() {
    }

    public void stopSpotAndHiddenRect() {
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Decodes the QR code in the picture at picturePath. */
    public void decodeQRCode(final String picturePath) {
        new Thread(() -> report(processBitmapData(decodePicture(picturePath)))).start();
    }

    private static Bitmap decodePicture(String picturePath) {
        if (picturePath == null) return null;
        try (InputStream in = new FileInputStream(picturePath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public void decodeQRCode(final Bitmap bitmap) {
        new Thread(() -> report(processBitmapData(bitmap))).start();
    }

    private void report(final String result) {
        mMainHandler.post(() -> {
            if (mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
        });
    }

    /** The text of the code in the bitmap, or null. */
    protected abstract String processBitmapData(Bitmap bitmap);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
