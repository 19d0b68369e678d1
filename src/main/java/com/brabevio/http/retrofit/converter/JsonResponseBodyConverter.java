/*
 * Decodes a JSON response body through the TypeAdapter, reading characters with the Gson
 * instance's reader settings. A parse error thrown as RuntimeException is rewrapped as the
 * IOException that convert declares, and the body is closed whether decoding succeeds or fails.
 */
package com.brabevio.http.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads a JSON body into the listener's response type.
 */
public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public JsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            return adapter.read(jsonReader);
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            value.close();
        }
    }
}
