/*
 * A record of an audio resource with thirty fields covering names, files, counts, prices and
 * display values. Only grade, play and resourceType have accessors. The remaining fields can be
 * reached only through reflection, for example by a JSON mapper that fills fields by name.
 */
package cn.com.teldadex.dz.model;

public class VoiceBook {

    private String categoryName;
    private int count;
    private String file;
    private String grade;
    private String html;
    private int issueId;
    private String issueName;
    private int issueNo;
    private int issueYear;
    private String jpg;
    private int listen;
    private String owner;
    private String pdf;
    private int play;
    private int price0;
    private int price1;
    private String publish;
    private String resourceCode;
    private String resourceId;
    private String resourceName;
    private int resourceType;
    private int show;
    private int sort;
    private int start;
    private String tag;
    private String text;
    private String title;
    private int toll;
    private String txt;
    private int webp;

    public String getGrade() {
        return grade;
    }

    public int getPlay() {
        return play;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }
}
