/*
 * Dagger factory that builds a new DatabaseHelper on each get call, first taking its DbOpenHelper
 * from the stored provider. The static create method is the entry point that wraps a provider in
 * this factory.
 */
package com.priririx.smartapp.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseHelper_Factory implements Factory<DatabaseHelper> {
  private final Provider<DbOpenHelper> dbOpenHelperProvider;

  public DatabaseHelper_Factory(Provider<DbOpenHelper> dbOpenHelperProvider) {
    this.dbOpenHelperProvider = dbOpenHelperProvider;
  }

  @Override public DatabaseHelper get() {
    return new DatabaseHelper(dbOpenHelperProvider.get());
  }

  public static DatabaseHelper_Factory create(Provider<DbOpenHelper> dbOpenHelperProvider) {
    return new DatabaseHelper_Factory(dbOpenHelperProvider);
  }
}
