/*
 * Saves a translucent offscreen layer over a rectangle, choosing the saveLayerAlpha overload by
 * platform API level.
 */
package app.canvas.compat;

import android.graphics.Canvas;
import android.os.Build;

public abstract class CanvasCompat {

  public static int saveLayerAlphaCompat(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
    if (Build.VERSION.SDK_INT > 21) {
      return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }
    // At API 21 and below, the overload that takes save flags is called with ALL_SAVE_FLAG.
    return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
  }
}
