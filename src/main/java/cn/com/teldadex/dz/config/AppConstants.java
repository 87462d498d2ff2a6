/*
 * Holds the app-wide constants that other classes read: time spans, storage paths and directory
 * names, lookup key names and key templates, numeric codes, home-tab titles with their icons, and
 * a background-colour lookup. Most members are compile-time constants. A few are plain mutable
 * statics that act as global state shared by every caller: the login and register flags,
 * collectionChanged, CURRENT_ISSUE and some non-final key strings. The four file paths are the
 * only members that call a method at class initialization, through AppEnvironment.getStorageDir().
 */
package cn.com.teldadex.dz.config;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.IssueInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 项目描述：项目常量
 */
public final class AppConstants {

    public static final int RETRY_COUNT = 10;

    /**
     * 60 * 60 * 24 = 86,400 seconds in a day.
     */
    public static final int ONE_DAY_SECONDS = 60 * 60 * 24;
    /**
     * 86,400 * 1000 = 86,400,000 still fits in an int. Multiplying it by 25 days or more passes
     * Integer.MAX_VALUE (2,147,483,647), so longer spans need a long first.
     */
    public static final int ONE_DAY_MS = ONE_DAY_SECONDS * 1000;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    public static final int ONE_HOUR_MS = 60 * 60 * 1000;
    public static final int ONE_MINUTE_MS = 60 * 1000;
    public static final int DELAY_ONE_SECOND_MS = 1000;

    // 文件存储名
    public static final String LOG_FILE_PATH = AppEnvironment.getStorageDir() + "/.bookandz/log.txt";
    /**
     * These paths are concatenated once, when AppConstants is first initialized. They keep the
     * directory resolved at that moment. DzApplication.getInstance() must already return an
     * instance by then, because getStorageDir() calls getExternalFilesDir on it.
     */
    public static final String LOG_V3_FILE_PATH = AppEnvironment.getStorageDir() + "/.bookandz/logv3.txt";
    public static final String RESOURCE_TAG_FILE_PATH = AppEnvironment.getStorageDir() + "/.bookandz/resourceTag.txt";
    // 消息数据文件
    public static final String MESSAGE_FILE_PATH = AppEnvironment.getStorageDir() + "/.bookandz/message.dat";
    // 数据存取名
    public static final String BOOKAN_USERNAME_KEY = "bookanusername";
    /**
     * These strings are lookup keys, so the code that writes a value and the code that reads it
     * must use the same constant.
     */
    public static final String READER_LAND_KEY = "readerland";
    public static final String SESSION_ID_KEY = "sessionid";
    public static final String SESSION_ID_TIME_KEY = "sessionid_time";
    public static final String USER_NAME_KEY = "userName";
    public static final String USER_PASSWORD_KEY = "userPassword";
    public static final String USER_KEY = "userkey";
    /**
     * These two are package-private, unlike the keys around them, so only classes in
     * cn.com.teldadex.dz.config can read them.
     */
    static final String TRIAL_KEY = "trial";
    static final String IF_SHOW_KEY = "ifShowZZK";
    // 用户手机号
    public static final String USER_PHONE_KEY = "userPhone";
    public static final String USER_ORG_CODE_KEY = "userOrgCode";
    public static final String IS_CHECK_BOX_KEY = "isCheckBox";
    /**
     * These two flags are plain mutable statics shared by the whole process, with no
     * synchronization. They start false each time the process starts.
     */
    public static boolean IS_LOGGED_FLAG = false;
    public static boolean IS_REGISTER_FLAG = false;
    /** 阅读页改变了收藏状态时置为true */
    public static boolean collectionChanged = false;
    /**
     * Unlike the final keys around them, these four key strings are non-final. Any class can
     * reassign them at runtime, and every later reader sees the new value.
     */
    public static String USER_REGISTER_ONE_KEY_KEY = "user_register_one_key";
    public static String SELECT_OTHER_ORG_KEY = "select_otherorg";
    public static String IS_LISTENER_BOOK_KEY = "isListenerBook";
    public static String SKIN_ID_KEY = "skin_id";
    public static final String IP_FOR_LOG_KEY = "ipForLog";
    public static final String IS_ACTIVE_SHOWED_KEY = "isActiveShowed";

    // 存储文件夹的名字
    public static final String APP_DIR_NAME = "/.bookandz";
    /**
     * These names are relative to a storage root, and each begins with a slash so it can be
     * appended directly. For example, getStorageDir() + IMAGE_DIR gives <root>/.bookandz/image,
     * under the same folder that the file paths above use.
     */
    public static final String IMAGE_DIR = "/.bookandz/image";
    public static final String SKIN_DIR = "/.bookandz/skin";
    public static final String AD_DIR = "/.bookandz/ad";
    public static final String PAPER_DIR = "/.bookandz/paper";
    public static final String FILE_DIR = "/.bookandz/file";
    public static final String AUDIO_DIR = "/.bookandz/audio";
    public static final String VOICE_DIR = "/.bookandz/voice";
    public static final String HEAD_IMG_DIR = "/.bookandz/headimg";

    public static final String ARTICLE_TYPE_NAME = "article";
    public static final String ANSWER_TYPE = "answer";
    public static final String NEWS_TYPE = "news";
    public static final String VIDEO_TYPE = "video";
    public static final String TOPIC_TYPE = "topic";

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SEVEN = 7;

    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;

    // 语音缓存的文件名字
    public static final String VOICE_PREF_KEY = "bookanvoice";
    public static final String MP3_EXTENSION = "mp3";
    /**
     * The braced tokens are kept as literal text in these templates; any substitution is left to
     * the code that uses the key.
     */
    public static final String VOICE_LIST_KEY = "{instanceid}_bookanVoiceList";
    public static final String VOICE_LIST_NUM_KEY = "{instanceid}_bookanVoiceListNum";

    // 获取分类信息key
    public static final String CATEGORY_LIST_KEY = "{restype}_categoryList";

    // 获取用户的分类信息key
    public static final String USER_CATEGORY_LIST_KEY = "{username}_{id=3762}_{restype=7}_categoryList";

    // 获取某个分类下面的书籍信息key
    public static final String CATEGORY_ISSUE_LIST_KEY = "{restype}_{categoryid}_categoryIssueList";

    public static final String AUDIO_ISSUE_LIST_KEY = "{restype}_{resourceId}_audioIssueList";

    public static final String YEAR_MODEL_LIST_KEY = "history_YearModelList_{magazineid}";
    public static final String YEAR_MODEL_LIST_YEAR_KEY = "history_YearModelList_{magazineid}_{year}";

    // 获取某期的文章目录
    public static final String CATALOG_INFO_KEY = "{issueid}_catalogInfo";

    // 获取某期的文章内容
    public static final String ARTICLE_CONTENT_KEY = "{articleid}_aritclecontent";
    public static final String PROVINS_SUFFIX = "_provins";

    /**
     * This template carries two tokens, the issue and the year, so both must be handled wherever
     * it is turned into a real key.
     */
    public static final String ISSUE_INFO_KEY = "{issueid}_{year}_issueinfo";

    public static final int ORDER_ZERO = 0;
    public static final int PRIORITY_ONE = 1;
    public static final int PRIORITY_TWO = 2;
    public static final int PRIORITY_THREE = 3;
    public static final int PRIORITY_FOUR = 4;
    public static final int PRIORITY_SIX = 6;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    public static final int KIND_FIVE = 5;
    public static final int KIND_SIX = 6;

    public static final String XG_PUSH_TEXT_ACTION = "xg_push_textmessage";

    public static final String CLEAN_BADGE_ACTION = "clean_badge";
    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_FIVE = 5;
    public static final int LEVEL_SEVEN = 7;

    public static final int REQUEST_CODE = 1113;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;

    public static final String VOICE_CLOCK_KEY = "voiceclock";
    public static final String VOICE_PLAY_STRATEGY_KEY = "voiceplaystrategy";
    public static final String VOICE_SORT_STRATEGY_KEY = "voicesortstrategy";

    // 主页tab的标题
    public static final String[] TAB_TITLES = { "书架", "书苑", "党讯", "我的" };
    /**
     * The title arrays and icon arrays are parallel: TAB_TITLES[i] goes with
     * DRAWABLE_TAB_ICONS[i], four entries in the full set and two in the short set. Adding or
     * removing a tab means editing both arrays of a pair. final fixes only the array reference, so
     * a write to an element is seen app-wide.
     */
    public static final String[] TAB_TITLES_SHORT = { "书架", "我"};

    public static final int[] DRAWABLE_TAB_ICONS = { R.drawable.hometab_bookshelf_icon_bg,
            R.drawable.hometab_bookstore_icon_bg, R.drawable.hometab_partynews_icon_bg,
            R.drawable.hometab_profile_icon_bg };
    public static final int[] DRAWABLE_TAB_ICONS_SHORT = { R.drawable.hometab_bookshelf_icon_bg,
            R.drawable.hometab_profile_icon_bg };
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_22 = 22;
    public static final int CODE_44 = 44;
    public static final int CODE_48 = 48;
    public static final int CODE_52 = 52;

    public static final int REQUEST_CODE_A = 25957;
    public static final int REQUEST_CODE_B = 25960;

    /**
     * Mutable shared slot that stays null until some caller assigns an issue; readers must handle
     * null.
     */
    public static IssueInfo CURRENT_ISSUE;

    public static final float SCALE_LARGE = 1.38f;
    public static final float SCALE_SMALL = 1.1f;

    public static final int MAX_LINES = 15;
    public static final String EMPTY_STRING = "";
    public static final int OPTION_ZERO = 0;
    public static final int OPTION_SEVEN = 7;
    public static final int OPTION_THIRTEEN = 13;

    public static final int RANK_ZERO = 0;
    public static final int RANK_ONE = 1;
    public static final int RANK_TWO = 2;
    public static final int RANK_THREE = 3;
    public static final int RANK_FOUR = 4;
    public static final int RANK_FIVE = 5;

    public static String APP_PREFIX = "Bookan_dz_";

    // 根据编号取背景颜色，其他编号为白色
    public static String getBackgroundColor(int index) {
        // Indices 1 to 3 give light #rrggbb shades and 4 gives black "#000000". Any other value,
        // including 0 and negatives, falls to the default, so getBackgroundColor(9) returns
        // "#ffffff".
        switch (index) {
            case 1:
                return "#f2f2f2";
            case 2:
                return "#f0f3de";
            case 3:
                return "#faf5ed";
            case 4:
                return "#000000";
            default:
                return "#ffffff";
        }
    }

    /**
     * 实体类描述： 内容的格式
     */
    public enum ContentFormat {
        /**
         * These constants have the same names as FileFormat's, but the two enums are distinct
         * types. Moving between them takes a name-based conversion such as
         * FileFormat.valueOf(format.name()).
         */
        TEXT,
        JPG,
        PDF
    }

    /**
     * With SOURCE retention the compiler discards this annotation. It is absent from class files
     * and cannot be seen through reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceAnnotation {
    }
}
