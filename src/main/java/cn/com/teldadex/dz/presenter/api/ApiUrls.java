package cn.com.teldadex.dz.presenter.api;

/**
 * URL templates of an issue's resources, in the form of the cover templates of ImageUrls. Callers
 * fill {html} or {path} and the ids with String.replace.
 */
public final class ApiUrls {

    public static final String HTML_PAGE_URL =
            ImageUrls.epubServer + "/epub{html}/{magzineid}/{magzineid}-{issueid}/cover_small.jpg";

    public static final String WEBP_PAGE_URL =
            ImageUrls.imgServer + "/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.mg";

    public static final String JPG_PAGE_URL =
            ImageUrls.imgServer + "/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.jpg";

    private ApiUrls() {
    }
}
