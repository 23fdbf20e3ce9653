package app.eventbus.android;

import e7.CoM8;

import org.greenrobot.eventbus.MainThreadSupport;

public abstract class ComponentsHolder {

  /**
   * This is resolved once at class load. It is null without a main looper or when the
   * implementation cannot be created.
   */
  private static final ComponentsHolder DEFAULT;

  static {
    if (SupportChecks.isAndroidLooperAvailable()) {
      DEFAULT = SupportChecks.createAndroidComponents();
    } else {
      DEFAULT = null;
    }
  }

  public final CoM8 mainThreadSupplier;
  public final MainThreadSupport eventBusComponents;

  public ComponentsHolder(CoM8 mainThreadSupplier, MainThreadSupport eventBusComponents) {
    this.mainThreadSupplier = mainThreadSupplier;
    this.eventBusComponents = eventBusComponents;
  }

  public static boolean isAvailable() {
    return DEFAULT != null;
  }

  /**
   * This may return null; check isAvailable first.
   */
  public static ComponentsHolder getDefault() {
    return DEFAULT;
  }
}
