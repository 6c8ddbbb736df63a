/*
 * Builds a DatabaseHelper for Dagger: each get() asks the DbOpenHelper provider for a helper and
 * passes it to a new DatabaseHelper, so every call returns a fresh DatabaseHelper.
 */
package com.priririx.wifilink.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseHelper_Factory implements Factory<DatabaseHelper> {
  private final Provider<DbOpenHelper> dbOpenHelperProvider;

  public DatabaseHelper_Factory(Provider<DbOpenHelper> dbOpenHelperProvider) {
    this.dbOpenHelperProvider = dbOpenHelperProvider;
  }

  @Override
  public DatabaseHelper get() {
    return new DatabaseHelper(dbOpenHelperProvider.get());
  }

  public static DatabaseHelper_Factory create(Provider<DbOpenHelper> dbOpenHelperProvider) {
    return new DatabaseHelper_Factory(dbOpenHelperProvider);
  }
}
