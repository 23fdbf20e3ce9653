/*
 * Probes at run time, by reflection, whether Android classes are present, so callers need not link
 * to them directly. It also builds the Android components by class name and turns any failure into
 * null.
 */
package app.eventbus.android;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SupportChecks {

  public static boolean isAndroidComponentsAvailable() {
    try {
      // Only loads the class by name; no instance is created.
      Class.forName("org.greenrobot.eventbus.android.AndroidComponentsImpl");
      return true;
    } catch(ClassNotFoundException e) {
      return false;
    }
  }

  public static boolean isAndroidLooperAvailable() {
    try {
      Class<?> looperClass = Class.forName("android.os.Looper");
      Method getMainLooper = looperClass.getDeclaredMethod("getMainLooper");
      // getMainLooper is static, hence the null receiver; a null main looper also counts as
      // unavailable.
      return (getMainLooper.invoke(null) != null);
    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
             InvocationTargetException ignore) {
      return false;
    }
  }

  public static ComponentsHolder createAndroidComponents() {
    try {
      Class<?> clazz = Class.forName("org.greenrobot.eventbus.android.AndroidComponentsImpl");
      Constructor<?> constructor = clazz.getConstructor();
      // The cast throws ClassCastException if the loaded class is not a ComponentsHolder, and the
      // catch below turns that into null as well.
      return (ComponentsHolder) constructor.newInstance();
    } catch (Throwable t) {
      return null;
    }
  }
}
