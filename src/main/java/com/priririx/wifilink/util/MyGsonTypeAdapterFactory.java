/*
 * Abstract Gson adapter factory whose static create() returns its generated concrete subclass.
 */
package com.priririx.wifilink.util;

import com.google.gson.TypeAdapterFactory;

abstract public class MyGsonTypeAdapterFactory implements TypeAdapterFactory {

  // provide this factory to GSON
  public static TypeAdapterFactory create() {
    return new AutoValueGson_MyGsonTypeAdapterFactory();
  }
}
