/*
 * Ties EventBus main-thread delivery to the Android main looper: posters deliver events on it, and
 * a thread counts as main only when its own looper is that one.
 */
package app.eventbus.android;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.Poster;

public class MainThreadSupportImpl implements MainThreadSupport {

  @Override
  public Poster createPoster(EventBus eventBus) {
    return new HandlerPoster(eventBus, Looper.getMainLooper(), 10);
  }

  @Override
  public boolean isMainThread() {
    // myLooper returns null on a thread without a looper, which then compares unequal.
    return Looper.getMainLooper() == Looper.myLooper();
  }
}
