/*
 * Dagger members injector that sets the mGattManager field of a GattSetNotificationOperation.
 * injectMembers pulls a GattManager from the stored provider and hands it to the static
 * injectMGattManager. That static method can also be called directly with a manager already in
 * hand. It writes the field directly, so the field must be visible within this package.
 */
package com.priririx.smartapp.bluetooth.gatt.operations;

import com.priririx.smartapp.bluetooth.gatt.GattManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GattSetNotificationOperation_MembersInjector implements MembersInjector<GattSetNotificationOperation> {
  private final Provider<GattManager> mGattManagerProvider;

  public GattSetNotificationOperation_MembersInjector(Provider<GattManager> mGattManagerProvider) {
    this.mGattManagerProvider = mGattManagerProvider;
  }

  public static MembersInjector<GattSetNotificationOperation> create(Provider<GattManager> mGattManagerProvider) {
    return new GattSetNotificationOperation_MembersInjector(mGattManagerProvider);
  }

  @Override public void injectMembers(GattSetNotificationOperation instance) {
    // Calls the provider on each injection, so the provider's scoping decides whether operations
    // share one manager.
    injectMGattManager(instance, mGattManagerProvider.get());
  }

  public static void injectMGattManager(GattSetNotificationOperation instance, GattManager mGattManager) {
    instance.mGattManager = mGattManager;
  }
}
