/*
 * Rebuilds a Question as the subclass named by its "type" field through the Gson context. Only
 * "two-choices" is recognised and anything else becomes null. Serialization is handed straight to
 * the context.
 */
package com.velnenor.entrance.sdk.internal.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velnenor.entrance.sdk.data.Question;
import com.velnenor.entrance.sdk.data.TwoChoicesQuestion;
import com.velnenor.entrance.sdk.internal.util.JsonUtil;

import java.lang.reflect.Type;

/**
 * Deserializes a {@link Question} into the subclass named by its "type" field.
 */
public class QuestionSerializer implements JsonDeserializer<Question>, JsonSerializer<Question> {

    @Override
    public Question deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String type = JsonUtil.getAsString(json, "type");

        // For example, {"type":"two-choices"} becomes a TwoChoicesQuestion, while {"type":"poll"}
        // returns null.
        if ("two-choices".equals(type)) {
            return context.deserialize(json, TwoChoicesQuestion.class);
        }
        return null;
    }

    @Override
    public JsonElement serialize(Question src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
