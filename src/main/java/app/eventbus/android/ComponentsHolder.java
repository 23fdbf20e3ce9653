/*
 * Pairs a value provider with an EventBus main-thread support, and keeps one process-wide default
 * that is built at class load only when an Android main looper can be reached.
 */
package app.eventbus.android;

import app.supplier.api.ValueProvider;

import org.greenrobot.eventbus.MainThreadSupport;

public abstract class ComponentsHolder {

  private static final ComponentsHolder DEFAULT;

  static {
    if (SupportChecks.isAndroidLooperAvailable()) {
      DEFAULT = SupportChecks.createAndroidComponents();
    } else {
      // DEFAULT is also null when createAndroidComponents fails above, so isAvailable is false and
      // getDefault returns null in both cases.
      DEFAULT = null;
    }
  }

  public final ValueProvider mainThreadSupplier;
  public final MainThreadSupport eventBusComponents;

  public ComponentsHolder(ValueProvider mainThreadSupplier, MainThreadSupport eventBusComponents) {
    this.mainThreadSupplier = mainThreadSupplier;
    this.eventBusComponents = eventBusComponents;
  }

  public static boolean isAvailable() {
    return DEFAULT != null;
  }

  public static ComponentsHolder getDefault() {
    return DEFAULT;
  }
}
