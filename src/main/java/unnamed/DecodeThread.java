/*
 * Owns a looper thread for barcode decoding. The constructor builds the ZXing hints, run creates a
 * DecodeHandler bound to this thread's looper, and getHandler lets other threads wait until that
 * handler exists before sending frames.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {
  private final CaptureActivity activity;
  private final Hashtable<DecodeHintType, Object> hints;
  private Handler handler;
  private final CountDownLatch latch;

  DecodeThread(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
               ResultPointCallback resultPointCallback) {
    this.activity = activity;
    latch = new CountDownLatch(1);

    hints = new Hashtable<DecodeHintType, Object>(3);

    // With no formats given, all of the one-dimensional, QR and Data Matrix lists from ScanFormats
    // are tried.
    if (decodeFormats == null || decodeFormats.isEmpty()) {
      decodeFormats = new Vector<BarcodeFormat>();
      decodeFormats.addAll(ScanFormats.oneDFormats);
      decodeFormats.addAll(ScanFormats.qrCodeFormats);
      decodeFormats.addAll(ScanFormats.dataMatrixFormats);
    }
    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

    // Hashtable rejects null values, so the charset is added only when present; the callback put
    // below likewise needs a non-null callback.
    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
  }

  // blocks until the decode handler has been created on this thread
  Handler getHandler() {
    try {
      // If the wait is interrupted, the interruption is swallowed and the handler returned may
      // still be null.
      latch.await();
    } catch (InterruptedException ie) {
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    // The handler is created after Looper.prepare so it binds to this thread, and before loop,
    // which blocks until the looper quits.
    handler = new DecodeHandler(activity, hints);
    latch.countDown();
    Looper.loop();
  }

}
