package com.velnenor.entrance.data;

import java.util.List;

public interface EntranceDataModel {

    /**
     * With forceSync true, a network sync is requested even when data was synced before.
     */
    void requestMainData(boolean forceSync);

    void addModelListener(EntranceDataListener listener);

    void removeModelListener(EntranceDataListener listener);

    /**
     * Interface for data model listeners. Implement this to be notified when data has been
     * initialized and updated.
     */
    public interface EntranceDataListener {

        /**
         * This callback will be called everytime main data is requested.
         */
        void onDataRequested();

        /**
         * This callback will be called when the model has finished collecting data. This could
         * be called twice when refreshing data from internet.
         *
         * @param data The data set created
         */
        void onDataUpdated(List<PromoCard> data, PromoFilter filterId);
    }
}
