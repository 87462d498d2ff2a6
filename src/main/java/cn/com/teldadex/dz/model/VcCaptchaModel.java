/*
 * Captcha data as two strings, an image and a uniqid, exposed through plain getters and setters.
 */
package cn.com.teldadex.dz.model;

public class VcCaptchaModel {

    private String image;
    private String uniqid;

    public String getImage() {
        return image;
    }

    public String getUniqid() {
        return uniqid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }
}
