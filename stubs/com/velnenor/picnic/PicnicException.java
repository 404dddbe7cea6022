// Stand-in for com.velnenor.picnic.PicnicException of the maker's image library (no registry serves
// it): thrown when the disk cache's record of an image cannot be read.
package com.velnenor.picnic;

public class PicnicException extends RuntimeException {

    public PicnicException(Throwable cause) {
        super(cause);
    }
}
