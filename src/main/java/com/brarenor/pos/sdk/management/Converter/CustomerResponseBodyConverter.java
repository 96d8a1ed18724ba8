/*
 * Converts an HTTP response body into a T for Retrofit: the body's character stream is wrapped in
 * a Gson JsonReader, and the supplied TypeAdapter reads the value from it. Gson only supplies the
 * reader. The shape of T is decided by the adapter.
 */
package com.brarenor.pos.sdk.management.Converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class CustomerResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  CustomerResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T convert(ResponseBody value) throws IOException {
    value.source();

    Reader reader = null;
    reader = value.charStream();

    value.byteStream();

    JsonReader jsonReader = gson.newJsonReader(reader);

    try {
      // Looks up a public "delegate" field on the body class; the result is not used.
      value.getClass().getField("delegate");

    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    try {
      T result = adapter.read(jsonReader);
      return result;
    } finally {
      // The body is closed whether the adapter returns or throws, so a malformed payload still
      // releases the underlying stream. Any IOException from reading still reaches the caller.
      value.close();
    }
  }
}
