package com.velnenor.entrance.utils;

/**
 * Marker interface
 */
public interface Listener {};
