/*
 * Hands the holder's constructor a provider that looks up the main looper on each get, plus a new
 * MainThreadSupportImpl.
 */
package org.greenrobot.eventbus.android;

import android.os.Looper;

import app.eventbus.android.ComponentsHolder;
import app.eventbus.android.MainThreadSupportImpl;
import app.supplier.api.ValueProvider;

/**
 * The holder that SupportChecks creates by name: it supplies the main looper and posts events on
 * the main thread.
 */
public class AndroidComponentsImpl extends ComponentsHolder {

  public AndroidComponentsImpl() {
    // The looper is looked up only when get is called, not at construction.
    super(new ValueProvider() {
      @Override
      public Object get() {
        return Looper.getMainLooper();
      }
    }, new MainThreadSupportImpl());
  }
}
