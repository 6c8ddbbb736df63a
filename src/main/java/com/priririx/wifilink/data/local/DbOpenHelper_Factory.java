/*
 * Builds DbOpenHelper instances for Dagger: get() takes a Context from the provider and constructs
 * a new DbOpenHelper on each call, while create() wraps that provider.
 */
package com.priririx.wifilink.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DbOpenHelper_Factory implements Factory<DbOpenHelper> {
  private final Provider<Context> contextProvider;

  public DbOpenHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DbOpenHelper get() {
    return new DbOpenHelper(contextProvider.get());
  }

  public static DbOpenHelper_Factory create(Provider<Context> contextProvider) {
    return new DbOpenHelper_Factory(contextProvider);
  }
}
