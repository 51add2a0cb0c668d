/*
 * Builds a new HardwareRenderer on every call, sharing no instance.
 */
package app.sticker.render;

import android.graphics.HardwareRenderer;

public final class HardwareRendererFactory {

  public static HardwareRenderer create() {
    return new HardwareRenderer();
  }
}
