/*
 * Builds download URLs for issue covers, page images, EPUB files and a few fixed web pages by
 * filling brace placeholders in string templates with IssueInfo fields. Each template's server
 * prefix is substituted once at class load, and the remaining placeholders are replaced on every
 * call. Page and EPUB names embed a hash from AppSettings.hashHelper.filehash over the issue id,
 * the resource id, a page number and AppSettings.getChallengeCode(). A webp value other than "0"
 * selects .mg files under a pageN folder; otherwise .jpg files under jpageN are used.
 */
package cn.com.teldadex.dz.presenter.api;

import android.util.Log;

import androidx.annotation.NonNull;

import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;

public final class ImageUrls {

    public static final String imgServer = "http://img1.publisher.example";
    private static final String paperServer = "https://paper.publisher.example";
    public static final String epubServer = "http://epub.publisher.example";
    private static final String logoServer = "https://cache.publisher.example/logo/";

    /**
     * Placeholder spellings must match the replace calls exactly; for example, epubCoverUrl uses
     * {magzineid}, and getCoverUrl replaces that same token.
     */
    private static final String coverSmallMgUrl =
            "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.mg".replace("{pageServer}", imgServer);
    private static final String coverSmallJpgUrl =
            "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.jpg".replace("{pageServer}", imgServer);
    private static final String pageMgUrl =
            "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg".replace("{pageServer}", imgServer);
    private static final String pageJpgUrl =
            "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.jpg".replace("{pageServer}", imgServer);
    private static final String epubCoverUrl =
            "{epubServer}/epub{html}/{magzineid}/{magzineid}-{issueid}/cover_small.jpg".replace("{epubServer}", epubServer);
    private static final String paperPageTxtUrl =
            "{paperServer}/dbtxt/{txt}/{resourceCode}/{issueNo}/JPG/pages_{n}.jpg".replace("{paperServer}", paperServer);
    private static final String epubFileUrl =
            "{epubServer}/epub{html}/{resourceId}/{resourceId}-{issueid}/{issueid}_{hash}.epub".replace("{epubServer}" ,epubServer);
    private static final String paperEpubFileUrl =
            "{epubServer}/paper{html}/epub/{resourceId}/{resourceId}-{issueid}/{issueid}_{hash}.epub".replace("{epubServer}",epubServer);

    /**
     * The whole "pic{n}" token is replaced by the page hash, so the page number appears only
     * inside the hash. Example: webp "2" gives
     * {imgServer}/page2/{resourceId}/{resourceId}-{issueId}/{hash}_big.mg, while webp "0" with jpg
     * "1" gives .../jpage1/.../{hash}_big.jpg. getWebp() must be non-null because equals is called
     * on it.
     */
    public static String getBigPageUrl(IssueInfo thisIssue, int pageNumber) {
        String pageHash = AppSettings.hashHelper.filehash(String.valueOf(thisIssue.getIssueId()), String.valueOf(thisIssue.getResourceId()), pageNumber, AppSettings.getChallengeCode());
        String bigPageUrl;
        if (!thisIssue.getWebp().equals("0")) {
            bigPageUrl = pageMgUrl
                    .replace("{path}", String.format("page%s", thisIssue.getWebp()))
                    .replace("{magazineid}", String.valueOf(thisIssue.getResourceId()))
                    .replace("{issueid}", String.valueOf(thisIssue.getIssueId()))
                    .replace("pic{n}", pageHash)
                    .replace("{key}", "big");
        } else {
            bigPageUrl = pageJpgUrl
                    .replace("{path}", String.format("jpage%s", thisIssue.getJpg()))
                    .replace("{magazineid}",  String.valueOf(thisIssue.getResourceId()))
                    .replace("{issueid}", String.valueOf(thisIssue.getIssueId()))
                    .replace("pic{n}", pageHash)
                    .replace("{key}", "big");
        }
        return bigPageUrl;
    }

    /**
     * Page numbers are 1-based, so slot i-1 holds page i: a count of 3 fills pages 1, 2 and 3, and
     * a count of 0 returns an empty array.
     */
    public static String[] getPageUrls(IssueInfo thisIssue){
        int size = thisIssue.getCount();
        String[] result = new String[size];
        for(int i = 1; i < size + 1; ++i){
            result[i - 1] = ImageUrls.getBigPageUrl(thisIssue, i);
        }

        return result;
    }

    /**
     * Uses the same folder and hash as getBigPageUrl for the same page, differing only in the
     * "small" key.
     */
    public static String getSmallPageUrl(IssueInfo thisIssue, int pageNumber) {
        String pageHash = AppSettings.hashHelper.filehash(String.valueOf(thisIssue.getIssueId()), String.valueOf(thisIssue.getResourceId()), pageNumber, AppSettings.getChallengeCode());
        String smallPageUrl;
        if (!thisIssue.getWebp().equals("0")) {
            smallPageUrl = pageMgUrl
                    .replace("{path}", String.format("page%s", thisIssue.getWebp()))
                    .replace("{magazineid}", thisIssue.getResourceId())
                    .replace("{issueid}", thisIssue.getIssueId())
                    .replace("pic{n}", pageHash)
                    .replace("{key}", "small");
        } else {
            smallPageUrl = pageJpgUrl
                    .replace("{path}", String.format("jpage%s", thisIssue.getJpg()))
                    .replace("{magazineid}", thisIssue.getResourceId())
                    .replace("{issueid}", thisIssue.getIssueId())
                    .replace("pic{n}", pageHash)
                    .replace("{key}", "small");
        }
        return smallPageUrl;
    }

    /**
     * Picks the cover source in a fixed order. Resource type 5 uses the jpg field as a complete
     * URL, and type 2 uses the first newspaper page image. Next comes an EPUB cover when hasHtml
     * holds, and last the small cover in .mg or .jpg depending on webp. Cover URLs carry no hash.
     */
    public static String getCoverUrl(IssueInfo thisIssue) {
        if(thisIssue.getResourceType() == 5){
            return thisIssue.getJpg();
        }

        Log.i("cover",thisIssue.getResourceType()+"");

        if(thisIssue.getResourceType() == 2){
            String coverUrl = paperPageTxtUrl.replace("{txt}", thisIssue.getTxt());
            coverUrl = coverUrl.replace("{resourceCode}", thisIssue.getResourceCode());
            coverUrl = coverUrl.replace("{issueNo}", thisIssue.getIssueNo());
            // Setting {n} to "1" ends the URL in /JPG/pages_1.jpg, the same URL as
            // getPaperPageUrl(info, 1).
            coverUrl = coverUrl.replace("{n}", "1");
            return coverUrl;
        }

        if (hasHtml(thisIssue)) {
            String coverUrl = epubCoverUrl.replace("{html}", thisIssue.getHtml());
            coverUrl = coverUrl.replace("{magzineid}", String.valueOf(thisIssue.getResourceId()));
            coverUrl = coverUrl.replace("{issueid}", String.valueOf(thisIssue.getIssueId()));
            return coverUrl;
        }

        if (!thisIssue.getWebp().equals("0")) {
            String coverUrl = coverSmallMgUrl
                    .replace("{path}", String.format("page%s", thisIssue.getWebp()))
                    .replace("{magazineid}", String.valueOf(thisIssue.getResourceId()))
                    .replace("{issueid}", String.valueOf(thisIssue.getIssueId()));
            return coverUrl;
        } else {
            String coverUrl = coverSmallJpgUrl
                    .replace("{path}", String.format("jpage%s", thisIssue.getJpg()))
                    .replace("{magazineid}", String.valueOf(thisIssue.getResourceId()))
                    .replace("{issueid}", String.valueOf(thisIssue.getIssueId()));
            return coverUrl;
        }
    }


    /**
     * Returns null when the issue has no usable html value. The hash uses page number 0. Example:
     * html "1" gives {epubServer}/epub1/{resourceId}/{resourceId}-{issueId}/{issueId}_{hash}.epub,
     * or {epubServer}/paper1/epub/... for resource type 2.
     */
    public static String getEpubUrl(IssueInfo thisIssue) {
        if (!hasHtml(thisIssue)) return null;
        String hash = AppSettings.getChallengeCode();
        String epubFileHash = AppSettings.hashHelper.filehash(thisIssue.getIssueId(), thisIssue.getResourceId(), 0, hash);

        String url = epubFileUrl;
        if(thisIssue.getResourceType() == 2){
            url = paperEpubFileUrl;
        }

        String epubPath = url.replace("{html}", thisIssue.getHtml());
        epubPath = epubPath.replace("{resourceId}", String.valueOf(thisIssue.getResourceId()));
        epubPath = epubPath.replace("{issueid}", String.valueOf(thisIssue.getIssueId()));
        epubPath = epubPath.replace("{hash}", epubFileHash);

        return epubPath;
    }

    /**
     * logoServer already ends in a slash, so "abc" yields {logoServer}abc.png.
     */
    public static String getLogoUrl(@NonNull String logoName) {
        return logoServer + logoName + ".png";
    }

    /**
     * Newspaper pages are addressed by the literal page index, with no hash.
     */
    public static String getPaperPageUrl(IssueInfo info,int pageIndex){
        String coverUrl = paperPageTxtUrl.replace("{txt}", info.getTxt());
        coverUrl = coverUrl.replace("{resourceCode}", info.getResourceCode());
        coverUrl = coverUrl.replace("{issueNo}", info.getIssueNo());
        coverUrl = coverUrl.replace("{n}", String.valueOf(pageIndex));
        return coverUrl;
    }

    /**
     * False for null, empty or "0"; any other string, such as "1", counts as having html.
     */
    public static boolean hasHtml(IssueInfo thisIssue) {
        return thisIssue.getHtml() != null
                && !thisIssue.getHtml().equals("0")
                && thisIssue.getHtml().length() > 0;
    }

    /**
     * All three fields must be non-null, webp must be exactly "0", jpg must not be "0", and html
     * must sort after "0" as a string: "1" passes, while "0" and "" fail.
     */
    public static boolean isHtmlPaperIssue(IssueInfo IssueInfo) {
        return IssueInfo.getWebp() != null &&
                IssueInfo.getJpg() != null &&
                IssueInfo.getHtml() != null &&
                IssueInfo.getWebp().equals("0") &&
                IssueInfo.getHtml().compareTo("0") > 0 &&
                !IssueInfo.getJpg().equals("0");
    }

    public static String getPartyAboutUrl(){
        return "http://cache.publisher.example/url/html/about/partyAbout.html";
    }

    /**
     * The brace placeholders are returned unfilled.
     */
    public static String getPartyWebUrl(){
        return "https://party.publisher.example/#/?id={instanceId}&flag={flag}&resourceType={resourceType}&resourceId={resourceId}&issueId={issueId}&pageInfo={pageInfo}&readerType={readerType}&logInfo={logInfo}&innerPage={innerPage}";
    }

    public static String getPartyListenUrl(){
        return "https://party.publisher.example/#/id={instanceId}&theme={color}&share=1!#/listen/{id}";
    }

}
