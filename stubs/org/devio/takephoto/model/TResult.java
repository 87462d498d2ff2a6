// Stand-in for org.devio.takephoto.model.TResult (TakePhoto, not served by a registry): what a
// take or pick produced.
package org.devio.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
