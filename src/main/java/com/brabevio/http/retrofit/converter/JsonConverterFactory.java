/*
 * Builds Gson-backed request and response converters for a runtime Type by looking up the matching
 * TypeAdapter and pairing it with the factory's Gson. The converters are returned with wildcard
 * types, so callers must cast them to the generic type they expect, as RetrofitHttpImpl does.
 */
package com.brabevio.http.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JsonConverterFactory {

    public static JsonConverterFactory create() {
        return create(new Gson());
    }


    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    public final Gson gson;

    public JsonConverterFactory(Gson gson) {
        // Fails fast here rather than later, on the first conversion.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }


    public JsonRequestBodyConverter<?> requestBodyConverter(Type type) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

    public JsonResponseBodyConverter<?> responseBodyConverter(Type type) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonResponseBodyConverter<>(gson, adapter);
    }
}
