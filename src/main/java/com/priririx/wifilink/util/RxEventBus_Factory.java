/*
 * Dagger factory: one shared factory instance, but get() builds a new RxEventBus on each call.
 */
package com.priririx.wifilink.util;

import dagger.internal.Factory;

public final class RxEventBus_Factory implements Factory<RxEventBus> {
  private static final RxEventBus_Factory INSTANCE = new RxEventBus_Factory();

  @Override
  public RxEventBus get() {
    return new RxEventBus();
  }

  public static RxEventBus_Factory create() {
    return INSTANCE;
  }
}
