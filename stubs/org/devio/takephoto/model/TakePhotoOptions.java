// Stand-in for org.devio.takephoto.model.TakePhotoOptions (TakePhoto, not served by a registry):
// how pictures are picked. This stand-in always picks through the system's own gallery.
package org.devio.takephoto.model;

public class TakePhotoOptions {
    // Kept as set; pictures are picked through the system gallery either way.
    private boolean withOwnGallery;

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            options.withOwnGallery = withOwnGallery;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
