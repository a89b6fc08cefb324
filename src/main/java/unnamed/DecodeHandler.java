/*
 * Runs on the decode thread and turns camera frames into barcode results: each decode message's
 * frame is rotated, binarized and passed to a ZXing reader set up with the given hints, and the
 * outcome is posted back to the capture activity's handler as a success or failure message. A quit
 * message stops this thread's looper.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;

import java.util.Hashtable;

final class DecodeHandler extends Handler {
  private static final String TAG = "ry";
  private final MultiFormatReader reader;
  private final CaptureActivity activity;

  DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
    reader = new MultiFormatReader();
    reader.setHints(hints);
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message) {
    // Frames arrive with the bytes in obj, the width in arg1 and the height in arg2.
    if (message.what == R.id.decode) {
      decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
    } else if (message.what == R.id.quit) {
      Looper looper = Looper.myLooper();
      looper.quit();
    }
  }

  private void decodeFrame(byte[] frameData, int width, int height) {
    long start = System.currentTimeMillis();
    // rotate the frame by 90 degrees
    byte[] rotatedData = new byte[frameData.length];
    int h = height;
    int w = width;
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // Pixel (x, y) lands at row x, column h-1-y of an image h wide and w tall, which is a
        // clockwise turn; with w=4 and h=2, pixel (0,0) goes to index 0*2+2-0-1 = 1. Only the
        // first w*h bytes are read, and any bytes past that stay zero in the copy.
        rotatedData[x * h + h - y - 1] = frameData[x + y * w];
      }
    }

    // Width and height are passed swapped so they match the rotated buffer.
    FrameLuminanceSource source = LuminanceSourceFactory.getInstance().buildLuminanceSource(rotatedData, height, width);
    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
    Result rawResult = null;
    try {
      rawResult = this.reader.decodeWithState(bitmap);
    } catch (ReaderException e) {
      // no barcode found in this frame
    } finally {
      // Reset runs whether decoding succeeded or threw, so no reader state carries into the next
      // frame.
      reader.reset();
    }

    if (rawResult != null) {
      long end = System.currentTimeMillis();
      Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
      Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult);
      Bundle bundle = new Bundle();
      bundle.putParcelable("barcode_bitmap", source.getBitmap());
      message.setData(bundle);
      message.sendToTarget();
    } else {
      Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
      message.sendToTarget();
    }
  }
}
