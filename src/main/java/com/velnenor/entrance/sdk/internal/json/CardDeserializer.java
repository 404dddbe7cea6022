/*
 * Turns a JSON card object into one of four concrete Card subclasses by reading its "type" string
 * and handing the same element back to the Gson context with the chosen class. Any other type
 * value yields null instead of an exception, so the caller receives a null card rather than a
 * failed parse.
 */
package com.velnenor.entrance.sdk.internal.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.velnenor.entrance.sdk.data.Card;
import com.velnenor.entrance.sdk.data.ImageListCard;
import com.velnenor.entrance.sdk.data.ItemListCard;
import com.velnenor.entrance.sdk.data.TextCard;
import com.velnenor.entrance.sdk.data.TextListCard;
import com.velnenor.entrance.sdk.internal.util.JsonUtil;

import java.lang.reflect.Type;

/**
 * Deserializes a {@link Card} into the subclass named by its "type" field.
 */
public class CardDeserializer implements JsonDeserializer<Card> {

    @Override
    public Card deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String type = JsonUtil.getAsString(json, "type");

        // Calling equals on the literal means a null type matches no branch and falls through to
        // the null return.
        if ("text".equals(type)) {
            return context.deserialize(json, TextCard.class);
        } else if ("image-list".equals(type)) {
            return context.deserialize(json, ImageListCard.class);
        } else if ("text-list".equals(type)) {
            return context.deserialize(json, TextListCard.class);
        } else if ("item-list".equals(type)) {
            return context.deserialize(json, ItemListCard.class);
        }
        return null;
    }
}
