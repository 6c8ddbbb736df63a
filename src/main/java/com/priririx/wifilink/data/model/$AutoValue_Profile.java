/*
 * Converts a Profile to and from JSON with Gson. GsonTypeAdapter writes the six properties under
 * fixed keys and reads them back into an AutoValue_Profile, using per-type adapters fetched from
 * the Gson instance once, at construction. The abstract class itself only forwards its constructor
 * arguments to its superclass.
 */
package com.priririx.wifilink.data.model;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

abstract class $AutoValue_Profile extends $$AutoValue_Profile {

	public static final class GsonTypeAdapter extends TypeAdapter<Profile> {

		private final TypeAdapter<Name> nameAdapter;
		private final TypeAdapter<String> stringAdapter;
		private final TypeAdapter<Date> dateAdapter;

		public GsonTypeAdapter(Gson gson) {
			this.nameAdapter = gson.getAdapter(Name.class);
			this.stringAdapter = gson.getAdapter(String.class);
			this.dateAdapter = gson.getAdapter(Date.class);
		}

		/**
		 * A null Profile becomes JSON null; otherwise all six keys are written in a fixed order,
		 * and a null property goes to its sub-adapter, so whether its key appears depends on the
		 * writer's null setting.
		 */
		@Override
		public void write(JsonWriter out, Profile value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}
			out.beginObject();
			out.name("name");
			this.nameAdapter.write(out, value.name());
			out.name("email");
			this.stringAdapter.write(out, value.email());
			out.name("hexColor");
			this.stringAdapter.write(out, value.hexColor());
			out.name("dateOfBirth");
			this.dateAdapter.write(out, value.dateOfBirth());
			out.name("bio");
			this.stringAdapter.write(out, value.bio());
			out.name("avatar");
			this.stringAdapter.write(out, value.avatar());
			out.endObject();
		}

		@Override
		public Profile read(JsonReader in) throws IOException {
			// A top-level JSON null yields a null Profile instead of an error.
			JsonToken peeked = in.peek();
			if (peeked == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			in.beginObject();
			Name name = null;
			String email = null;
			String hexColor = null;
			Date dateOfBirth = null;
			String bio = null;
			String avatar = null;
			while (in.hasNext()) {
				String _name = in.nextName();
				// A null value for any key is consumed and skipped, so that field keeps its null
				// default; for example, {"bio":null} leaves bio null.
				peeked = in.peek();
				if (peeked == JsonToken.NULL) {
					in.nextNull();
					continue;
				}
				switch (_name) {
					case "name":
						name = this.nameAdapter.read(in);
						break;
					case "email":
						email = this.stringAdapter.read(in);
						break;
					case "hexColor":
						hexColor = this.stringAdapter.read(in);
						break;
					case "dateOfBirth":
						dateOfBirth = this.dateAdapter.read(in);
						break;
					case "bio":
						bio = this.stringAdapter.read(in);
						break;
					case "avatar":
						avatar = this.stringAdapter.read(in);
						break;
					// Unknown keys are skipped, so extra JSON fields do not break parsing.
					default:
						in.skipValue();
						break;
				}
			}
			in.endObject();
			// Keys absent from the JSON reach the constructor as null.
			return new AutoValue_Profile(
					name,
					email,
					hexColor,
					dateOfBirth,
					bio,
					avatar);
		}
	}

	$AutoValue_Profile(
			Name name,
			String email,
			String hexColor,
			Date dateOfBirth,
			@Nullable String bio,
			@Nullable String avatar) {
		super(
				name,
				email,
				hexColor,
				dateOfBirth,
				bio,
				avatar);
	}
}
