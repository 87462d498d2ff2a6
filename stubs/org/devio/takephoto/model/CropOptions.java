// Stand-in for org.devio.takephoto.model.CropOptions (TakePhoto, not served by a registry): the
// size in pixels a picture is cropped to. This stand-in always crops in process.
package org.devio.takephoto.model;

public class CropOptions {
    private int outputX;
    private int outputY;
    // Kept as set; the crop is done in process either way.
    private boolean withOwnCrop;

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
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
