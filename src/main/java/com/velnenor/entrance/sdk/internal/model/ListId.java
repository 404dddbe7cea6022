/*
 * Serves as a key: equality and hash use both ids, so two instances with the same pair match in
 * maps and sets. Gson reads and writes the fields under their snake_case names.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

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
        return Objects.hash(serviceId, listId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ListId other = (ListId) obj;
        return Objects.equals(serviceId, other.serviceId) && Objects.equals(listId, other.listId);
    }

    @Override
    public String toString() {
        // Gives "service/list" for logs, and a null id prints as "null"; nothing parses this form
        // back.
        return serviceId + "/" + listId;
    }
}
