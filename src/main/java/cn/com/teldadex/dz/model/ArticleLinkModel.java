/*
 * Holds an article's title, id, file and two URL strings as a plain bean with no parcelling,
 * equality or validation. Every getter returns the stored field unchanged and every setter
 * overwrites it.
 */
package cn.com.teldadex.dz.model;

public class ArticleLinkModel {

    private String title;
    private String file;
    private int id;
    private String contentUrl;
    private String textUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    public String getFile() {
        return file;
    }

    public int getId() {
        return id;
    }

    public String getTextUrl() {
        return textUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTextUrl(String textUrl) {
        this.textUrl = textUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
