/*
 * Answers every filter code the same way: colour 0 and a null background URL.
 */
package com.velnenor.entrance.sdk.data;

public class Config {
    public int getFilterColour(String code) {
        return 0;
    }
    public String getFilterBackgroundUrl(String code) {
        return null;
    }
}
