package com.velnenor.entrance.sdk.data;

/**
 * Describes one of the Operators (there may be several) tied to the phone receiving the data
 */
public class Operator {
    /**
     * Stays null when the JSON has no title.
     */
    private String title;

    /**
     * @return the title of the operator
     */
    public String getTitle() {
        return title;
    }
}
