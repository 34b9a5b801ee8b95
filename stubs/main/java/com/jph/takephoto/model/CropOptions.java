/* Stand-in for TakePhoto (com.jph.takephoto): the crop's aspect ratio (and whether the library's own crop is used). */
package com.jph.takephoto.model;

import java.io.Serializable;

/**
 * Holds the crop's aspect; this stub has no getter for withOwnCrop, which TakePhoto reads.
 */
public class CropOptions implements Serializable {

    private int aspectX = 1;
    private int aspectY = 1;
    private boolean withOwnCrop;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
