/*
 * Empty interface that declares no methods for implementors.
 */
package com.velnenor.entrance.utils.preloader;

public interface PreloaderResourceGroup {

}
