/*
 * Plain holder for three integer measurements (scroll height, width and height) with getters,
 * setters and a readable toString.
 */
package cn.com.teldadex.dz.presenter.jsbridge;

public class H5ImageInfo {
    /**
     * All three values stay 0 until set, and no setter checks the range or units of what it
     * stores.
     */
    private int scrollHeight;
    private int width;
    private int height;

    public int getHeight() {
        return height;
    }

    public int getScrollHeight() {
        return scrollHeight;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setScrollHeight(int scrollHeight) {
        this.scrollHeight = scrollHeight;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "H5ImageInfo{" +
                "scrollHeight=" + scrollHeight +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
