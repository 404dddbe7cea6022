package com.velnenor.entrance.sdk.data;

/**
 * An item which is part of a filter or other card metadata, also containing
 * richer, more specialized metadata, generally meant for use in a details
 * view (hence its name).
 *
 * The main type {@link Item} contains the metadata fields that are meant
 * to be generic (in that it makes sense to display regardless of the item
 * type used).
 */
public class DetailedItem extends Item {
}
