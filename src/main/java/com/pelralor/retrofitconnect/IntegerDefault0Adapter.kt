/*
 * Gson TypeAdapter for Int; writing passes the value through unchanged.
 */
package com.pelralor.retrofitconnect

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads an int that the server may send as a number, a string, an empty string or null: anything
 * that is not a number reads as 0.
 */
class IntegerDefault0Adapter : TypeAdapter<Int>() {

    override fun write(out: JsonWriter, value: Int?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): Int {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return 0
        }
        // nextString also takes number tokens, so 7 and "7" give 7, " 12 " gives 12, and "1.5" or
        // "abc" give 0.
        return reader.nextString().trim().toIntOrNull() ?: 0
    }
}
