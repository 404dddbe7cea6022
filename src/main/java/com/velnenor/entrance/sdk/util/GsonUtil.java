package com.velnenor.entrance.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velnenor.entrance.sdk.data.Card;
import com.velnenor.entrance.sdk.data.Question;
import com.velnenor.entrance.sdk.internal.json.CardDeserializer;
import com.velnenor.entrance.sdk.internal.json.QuestionSerializer;

/**
 * Central place to get a {@link Gson} instance with SDK specific setup.
 */
public class GsonUtil {

    /**
     * @return A new Gson instance with the SDK's serialization configuration.
     */
    public static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Card.class, new CardDeserializer())
                .registerTypeAdapter(Question.class, new QuestionSerializer())
                .create();
    }
}
