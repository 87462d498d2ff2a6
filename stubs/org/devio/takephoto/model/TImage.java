// Stand-in for org.devio.takephoto.model.TImage (TakePhoto, not served by a registry): the picture
// taken or picked, as the path of its cropped file.
package org.devio.takephoto.model;

public class TImage {
    private final String value;

    public TImage(String path) {
        this.value = path;
    }

    public String getValue() {
        return value;
    }
}
