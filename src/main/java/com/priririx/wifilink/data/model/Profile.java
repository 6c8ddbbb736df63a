/*
 * Defines the profile value type. It has abstract accessors for name, email, hex colour, birth
 * date and the nullable bio and avatar, plus a Builder with one setter per property and build().
 * Static factories return the concrete builder and the Gson type adapter, and the type is
 * Parcelable.
 */
package com.priririx.wifilink.data.model;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.Date;

public abstract class Profile implements Parcelable {

	public static Builder builder() {
		return new $$AutoValue_Profile.Builder();
	}

	public static TypeAdapter<Profile> typeAdapter(Gson gson) {
		return new $AutoValue_Profile.GsonTypeAdapter(gson);
	}

	public abstract Name name();
	public abstract String email();
	public abstract String hexColor();
	public abstract Date dateOfBirth();

	@Nullable
	public abstract String bio();

	@Nullable
	public abstract String avatar();

	public abstract static class Builder {

		public abstract Builder setName(Name name);

		public abstract Builder setEmail(String email);

		public abstract Builder setHexColor(String hexColor);

		public abstract Builder setDateOfBirth(Date dateOfBirth);

		public abstract Builder setBio(String bio);

		public abstract Builder setAvatar(String avatar);

		public abstract Profile build();
	}

}
