/*
 * Groups issue lists by kind (books, magazines, papers, audio and articles) as Gson fills them
 * from JSON, and holds them as a Serializable value.
 */
package cn.com.teldadex.dz.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResourceListModel implements Serializable{

    private List<IssueInfo> books;
    private List<IssueInfo> magazines;
    private List<IssueInfo> papers;
    /**
     * Gson reads this list from either the key audioresourceids or the key audios, and writes it
     * back under audioresourceids. Any list that is absent from the JSON stays null, and this
     * holds for every list in the class.
     */
    @SerializedName(value = "audioresourceids", alternate = {"audios"})
    private List<IssueInfo> audioresourceids;
    private List<IssueInfo> articles;

    public List<IssueInfo> getArticles() {
        return articles;
    }

    public List<IssueInfo> getAudioresourceids() {
        return audioresourceids;
    }

    public List<IssueInfo> getBooks() {
        return books;
    }

    public List<IssueInfo> getMagazines() {
        return magazines;
    }

    public List<IssueInfo> getPapers() {
        return papers;
    }

    public void setArticles(List<IssueInfo> articles) {
        this.articles = articles;
    }

    public void setAudioresourceids(List<IssueInfo> audioresourceids) {
        this.audioresourceids = audioresourceids;
    }

    public void setBooks(List<IssueInfo> books) {
        this.books = books;
    }

    public void setMagazines(List<IssueInfo> magazines) {
        this.magazines = magazines;
    }

    public void setPapers(List<IssueInfo> papers) {
        this.papers = papers;
    }


}
