package com.velnenor.entrance.sdk.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Identifies a list by its service id and its list id within that service.
 */
public class ListId {
    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("list_id")
    private String listId;

    public ListId(String serviceId, String listId) {
        this.serviceId = serviceId;
        this.listId = listId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getListId() {
        return listId;
    }

    @Override
    public int hashCode() {
        int result = serviceId == null ? 0 : serviceId.hashCode();
        result = 31 * result + (listId == null ? 0 : listId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ListId other = (ListId) obj;
        return (serviceId == null ? other.serviceId == null : serviceId.equals(other.serviceId))
                && (listId == null ? other.listId == null : listId.equals(other.listId));
    }

    @Override
    public String toString() {
        return serviceId + "/" + listId;
    }
}
