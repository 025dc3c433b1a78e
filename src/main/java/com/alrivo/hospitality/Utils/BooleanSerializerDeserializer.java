/*
 * Lets Gson read and write Boolean fields as the numbers 1 and 0 instead of JSON true and false.
 * When reading, it also accepts the text forms "true" and "1", in any letter case. It is used by
 * registering it as a type adapter for Boolean.
 */
package com.alrivo.hospitality.Utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializerDeserializer implements JsonSerializer<Boolean>,JsonDeserializer<Boolean> {
    @Override
    public JsonElement serialize(Boolean value, Type type,
                                 JsonSerializationContext context) {
        // booleans are written as 1 or 0
        return new JsonPrimitive(value ? 1 : 0);
    }

    @Override
    public Boolean deserialize(JsonElement element, Type type,
                               JsonDeserializationContext context) throws JsonParseException {
        // "true" and "1" are true, anything else is false
        String value = element.getAsString();
        // The match ignores case, so "TRUE" and "True" give true, while "0", "yes" or "" give
        // false.
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1");
    }
}
