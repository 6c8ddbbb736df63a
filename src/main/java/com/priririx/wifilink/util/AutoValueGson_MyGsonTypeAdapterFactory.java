/*
 * Gson adapter factory that returns generated adapters for Name, Profile and Ribot and null for
 * every other type.
 */
package com.priririx.wifilink.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.priririx.wifilink.data.model.Name;
import com.priririx.wifilink.data.model.Profile;
import com.priririx.wifilink.data.model.Ribot;

public final class AutoValueGson_MyGsonTypeAdapterFactory extends MyGsonTypeAdapterFactory {

  /**
   * isAssignableFrom also matches subclasses of these types; returning null tells Gson to try its
   * next factory.
   */
  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> rawType = type.getRawType();
    if (Name.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Name.typeAdapter(gson);
    }
    if (Profile.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Profile.typeAdapter(gson);
    }
    if (Ribot.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Ribot.typeAdapter(gson);
    }
    return null;
  }
}
