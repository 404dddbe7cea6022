package com.velnenor.entrance.sdk.data;

import java.util.Objects;

/**
 * The type of an {@link Item}: the service it belongs to, a type id (one of the
 * Constants.Type.ITEM_* values) and a display name. Stored as JSON text with each list.
 */
public class ItemType {
    private String service;
    private String id;
    private String name;

    public ItemType(String service, String id, String name) {
        this.service = service;
        this.id = id;
        this.name = name;
    }

    public String getService() {
        return service;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return Objects.hash(service, id, name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ItemType other = (ItemType) obj;
        return Objects.equals(service, other.service) && Objects.equals(id, other.id)
                && Objects.equals(name, other.name);
    }
}
