/*
 * Fills the GattManager field of a GattSetNotificationOperation. create wraps a Provider, and
 * injectMembers takes one instance from it per call and assigns the package-private field through
 * injectMGattManager, which callers can also use directly with a ready GattManager.
 */
package com.priririx.wifilink.bluetooth.gatt.operations;

import com.priririx.wifilink.bluetooth.gatt.GattManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GattSetNotificationOperation_MembersInjector
    implements MembersInjector<GattSetNotificationOperation> {
  private final Provider<GattManager> mGattManagerProvider;

  public GattSetNotificationOperation_MembersInjector(Provider<GattManager> mGattManagerProvider) {
    this.mGattManagerProvider = mGattManagerProvider;
  }

  public static MembersInjector<GattSetNotificationOperation> create(
      Provider<GattManager> mGattManagerProvider) {
    return new GattSetNotificationOperation_MembersInjector(mGattManagerProvider);
  }

  @Override
  public void injectMembers(GattSetNotificationOperation instance) {
    // get() runs on every injection, so whether operations share one GattManager depends on the
    // provider's binding.
    injectMGattManager(instance, mGattManagerProvider.get());
  }

  public static void injectMGattManager(
      GattSetNotificationOperation instance, GattManager mGattManager) {
    instance.mGattManager = mGattManager;
  }
}
