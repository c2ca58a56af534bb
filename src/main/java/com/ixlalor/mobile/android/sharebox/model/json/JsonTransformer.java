package com.ixlalor.mobile.android.sharebox.model.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;

/**
 * Converts beans to JSON and back with Gson. JSON names are the Java field names, unknown JSON
 * fields are ignored, null fields are left out, and dates are ISO-8601 strings in UTC. The target
 * type of text is given as a Gson TypeToken, that of a stream as a Jackson TypeReference. An empty
 * document reads as null.
 */
public class JsonTransformer {

    private final Gson gson;

    public JsonTransformer() {
        gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new Iso8601DateAdapter().nullSafe())
                .create();
    }

    public String transform(final Object bean) throws JsonTransformerException {
        try {
            return gson.toJson(bean);
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new JsonTransformerException("error while transforming " + bean + " into json", e);
        }
    }

    public <T> T transform(final String json, final TypeToken<T> typeToken) throws JsonTransformerException {
        try {
            return gson.fromJson(json, typeToken.getType());
        } catch (JsonParseException | IllegalStateException e) {
            throw new JsonTransformerException("error while transforming json into " + typeToken.getType(), e);
        }
    }

    /**
     * The stream is read as UTF-8 and is not closed.
     */
    public <T> T transform(final InputStream json, final TypeReference<T> typeReference)
            throws JsonTransformerException {
        try {
            return gson.fromJson(new InputStreamReader(json, StandardCharsets.UTF_8), typeReference.getType());
        } catch (JsonParseException | IllegalStateException e) {
            throw new JsonTransformerException("error while transforming json into " + typeReference.getType(), e);
        }
    }

    /**
     * Writes ISO-8601 text; reads it, or a number of milliseconds since the epoch.
     */
    private static final class Iso8601DateAdapter extends TypeAdapter<Date> {

        @Override
        public void write(final JsonWriter out, final Date value) throws IOException {
            out.value(ISO8601Utils.format(value));
        }

        @Override
        public Date read(final JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            final String text = in.nextString();
            try {
                return ISO8601Utils.parse(text);
            } catch (ParseException e) {
                throw new JsonParseException("not an ISO-8601 date: " + text, e);
            }
        }
    }
}
