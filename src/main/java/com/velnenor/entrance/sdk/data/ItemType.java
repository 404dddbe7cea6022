package com.velnenor.entrance.sdk.data;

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
        int result = service == null ? 0 : service.hashCode();
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (name == null ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ItemType other = (ItemType) obj;
        return equal(service, other.service) && equal(id, other.id) && equal(name, other.name);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
