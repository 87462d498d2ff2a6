/*
 * Holds the base URLs, the relative endpoint paths and the cover-image URL templates that the
 * network layer builds requests from. RetrofitClient passes UC_BASE_URL, API_BASE_URL and
 * SEARCH_BASE_URL to its constructor as Retrofit base URLs. A relative path without a leading
 * slash, given to an ApiService @Url parameter, resolves beneath the path of the calling client's
 * base URL. The templates are filled once at class load for the server part only, and their other
 * brace placeholders are left for callers.
 */
package cn.com.teldadex.dz.presenter.api;

public class ApiPaths {

    /**
     * Retrofit's Builder.baseUrl rejects a URL whose path does not end in a slash, so the trailing
     * slash on the three base URLs passed to RetrofitClient must stay.
     */
    public static final String UC_BASE_URL = "https://ucapi.reader.example/";
    public static final String PARTY_WEB_URL = "https://partywk.reader.example/#/";
    public static final String API_BASE_URL = "http://api.reader.example/";
    public static final String SEARCH_BASE_URL = "http://es.reader.example/api/searchByType/";

    public static final String USER_INFO_PATH = "uc/userInfo";
    public static final String REGISTER_STEP1_PATH = "uc/registerStep1";
    public static final String REGISTER_PATH = "uc/register";
    public static final String CHECK_LOGIN_PATH = "uc/checkLogin";
    public static final String CHANGE_PASSWORD_PATH = "uc/changePassword";
    public static final String REGISTER_STEP2_PATH = "uc/registerStep2";
    public static final String LOGOUT_PATH = "uc/logout";
    public static final String LOGIN_PATH = "uc/login";
    public static final String INFO_ADD_PATH = "uc/infoAdd";
    public static final String INFO_REMOVE_PATH = "uc/infoRemove";
    public static final String USER_INFO_LIST_PATH = "uc/userInfoList";
    public static final String REBINDING_PATH = "uc/reBinding";
    public static final String VC_SEND_PATH = "uc/vcsend";
    /**
     * The leading slash makes Retrofit resolve this from the host root, not from the base URL's
     * path. Against the root-path UC and API base URLs, that gives the same result as
     * "uc/changePhone".
     */
    public static final String CHANGE_PHONE_PATH = "/uc/changePhone";
    public static final String RESET_USER_INFO_PATH = "uc/resetUserInfo";
    public static final String VC_CAPTCHA_PATH = "uc/vccaptcha";

    /**
     * This is the same endpoint as CHANGE_PASSWORD_PATH with a leading slash, so it resolves from
     * the host root whatever the base URL's path.
     */
    public static final String CHANGE_PASSWORD_SLASH_PATH = "/uc/changePassword";


    public static final String MESSAGE_LIST_PATH = "uc/messageList";
    public static final String MESSAGE_READ_PATH = "uc/messageRead";
    public static final String MESSAGE_DELETE_PATH = "uc/messageDelete";

    public static final String AD_INFO_PATH = "org/adInfo";
    public static final String ORG_INSTANCE_INFO_PATH = "api/orgInstanceInfo";
    public static final String PRODUCT_LIST_PATH = "org/productList";
    public static final String FEEDBACK_PATH = "org/feedback";
    public static final String UPGRADE_INFO_PATH = "org/upgradeInfo";

    public static final String RESOURCES_BY_ID_PATH = "resource/resourcesById";
    public static final String YEAR_LIST_PATH = "resource/yearList";
    public static final String PAST_YEAR_LIST_PATH = "resource/pastYearList";
    public static final String CATEGORY_LIST_PATH = "resource/categoryList";
    public static final String CATEGORY_ISSUES_PATH = "resource/categoryIssues";
    public static final String CATALOG_INFO_PATH = "resource/catalogInfo";
    public static final String VOICE_LIST_PATH = "voice/voiceList";
    public static final String ISSUES_BY_RESOURCE_ID_PATH = "resource/issuesByResourceId";
    public static final String RESOURCE_COMPLAINT_PATH = "resource/resourceComplaint";
    public static final String ARTICLE_CONTENT_PATH = "resource/articleContentV2";
    public static final String PAGE_CONTENT_PATH = "resource/pageContent";
    public static final String RESOURCE_TAG_PATH = "resource/resourceTag";

    public static final String SCAN_ANALYZE_PATH = "scan/analyze";


    /**
     * Unlike the constants above, these two are not final, so any code can reassign them at
     * runtime. Readers see whatever value was last stored.
     */
    public static String userAgreementUrl = "https://bizcache7n.reader.example/url/html/useragreement/reader.html";
    public static String privacyPolicyUrl = "http://bizcache7n.reader.example/url/html/useragreement/readerprivacy.html";

    public static final String EPUB_COVER_SMALL_TEMPLATE =
            "{epubServer}/epub{html}/{magzineid}/{magzineid}-{issueid}/cover_small.jpg"
                    .replace("{epubServer}", "http://epub.reader.example");

    /**
     * This template and the next one spell the placeholder {magazineid}, while the EPUB template
     * uses {magzineid`}`. Each caller must use the spelling of the template it fills, or the
     * placeholder stays in the URL.
     */
    public static final String PAGE_COVER_MG_TEMPLATE =
            "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.mg"
                    .replace("{pageServer}", "http://img1-qn.reader.example");

    public static final String PAGE_COVER_JPG_TEMPLATE =
            "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.jpg"
                    .replace("{pageServer}", "http://img1-qn.reader.example");


}
