/*
 * Static helpers for checking, cleaning and converting strings: blank and format checks, HTML
 * stripping and attribute extraction, duration formatting, lenient number, boolean and JSON
 * parsing, and stream reading. The lenient parsers catch failures and return 0, false, null or the
 * given default instead.
 */
package cn.com.teldadex.app.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringUtils {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * 去除html标签
     */
    public static String stripHtml(String str) {
        // null gives an empty string rather than null.
        if (str == null){
            return "";
        }
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>";    //定义script的正则表达式
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>";    //定义style的正则表达式
        String regEx_html = "<[^>]+>";    //定义HTML标签的正则表达式

        Pattern p_script = Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE);    //匹配script<\/script>
        Matcher m_script = p_script.matcher(str);
        // Script and style blocks are removed with their content before the generic tag pass,
        // which alone would leave their body text behind; "<p>Hi<script>x()</script></p>" becomes
        // "Hi".
        str = m_script.replaceAll("");    //过滤script标签

        Pattern p_style = Pattern.compile(regEx_style,Pattern.CASE_INSENSITIVE);    //匹配style<\/style>
        Matcher m_style = p_style.matcher(str);
        str = m_style.replaceAll("");    //过滤style标签

        Pattern p_html = Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE);    //匹配HTML标签
        Matcher m_html = p_html.matcher(str);
        str = m_html.replaceAll("");    //过滤HTML标签

        return str.trim(); //返回文本字符
    }

    /**
     * Determining whether a string satisfies the format of E-mail
     * 
     * @param email The email needed to be verified
     * @return true if this  string satisfies the format of E-mail, false otherwise
     */
    public static boolean isEmail(String email) {
        return (email != null) && (email.trim().length() != 0) && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * 判断字符串是否为null、空字符或只含空格、制表符、回车、换行
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            char ch = str.charAt(i);
            // Only space, tab, CR and LF count as blank here, whereas isNullOrBlank uses trim and
            // so also treats other characters up to U+0020 as blank.
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断手机格式是否正确
     *
     */
    public static boolean isMobilePhone(String mobiles) {
        boolean flag = false;
        try {
            // Requires eleven digits: a three-digit prefix from the listed ranges followed by
            // eight more. A null input throws inside the try and yields false.
            Pattern p = Pattern.compile("^(13[0-9]|14[5|7]|15[0|1|2|3|5|6|7|8|9]|16[6]|17[0|1|3|5|6|7|8]|18[0-9]|19[8|9])\\d{8}$");
            Matcher m = p.matcher(mobiles);
            flag = m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    /**
     * 判断是否是数字
     */
    public static Boolean isNumeric(String str){
        Boolean isNum = false;
        String reg = "^[0-9]+$";
        // Needs at least one ASCII digit and nothing else, so signs, decimals and the empty string
        // give false; null throws.
        isNum = str.matches(reg);
        return isNum;
    }
    /**
     * 判断字符串是否为null,或者为空字符
     */
    public static boolean isNullOrBlank(String str){
        return str == null || str.trim().length() == 0;
    }
    /**
     * 判断是否为http地址
     */
    public static boolean isHttpUrl(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        Pattern patt = Pattern.compile("^(?i)(http|ftp|https)://");
        Matcher m = patt.matcher(url);
        return m.find();
    }
    /**
     * 从一段文本中提取指定标签的属性值。<br/>
     * 如从 &lt;img height="20px" src="photo.jpg" width="30px"&gt;
     * 中提取height属性，则返回为 20px
     * @param htmlCode html文本
     * @param tag 标签
     * @param attr 标签的属性。
     * @return 所有符合条件的值
     */
    public static List<String> extractTagAttributes(String htmlCode,String tag,String attr){

        List<String> result = new ArrayList<String>();
        // Tag and attribute names go into the regex unescaped and are matched case-sensitively,
        // and whitespace must precede the attribute; group 1 holds the value without its
        // surrounding quotes.
        String pattern_srcs = "<"+tag+"[^<>]*?\\s"+attr+"=['\"]?(.*?)['\"]?(\\s.*?)?>";
        Pattern patt_img = Pattern.compile(pattern_srcs);
        Matcher m_img = patt_img.matcher(htmlCode);
        while(m_img.find()){
            result.add(m_img.group(1));
        }
        return result;
    }

    public static String normalizeString(String str){
        // The literal text "null", with or without surrounding spaces, becomes an empty string, as
        // does a null reference.
        if (str == null || "null".equals(str.trim())){
            str = "";
        }
        return str.trim();
    }
    /**
     *
     * @param str
     *            指定的字符串
     * @param regex
     *            正则表达式
     * @param replimate
     *            替换用的字符串
     * @return str中正则表达式替换后的结果
     */
    public static String replaceByRegex(String str, String regex, String replimate) {

        Pattern patt = Pattern.compile(regex);
        Matcher m = patt.matcher(str);
        return m.replaceAll(replimate);
    }
    /**
     * 将秒数转换成mm:ss格式
     */
    public static String formatDuration(int duration){
        // Minutes are neither padded nor capped: 5 gives "00:05", 45 gives "00:45", 125 gives
        // "2:05" and 3725 gives "62:05".
        if (duration < 10){
            return "00:0"+duration;
        }
        if (duration < 60){
            return "00:"+duration;
        }
        int seconds = duration % 60;
        if (seconds < 10){
            return (duration / 60) + ":0"+seconds;
        }
        return (duration / 60) + ":" + seconds;
    }
    public static boolean toBoolean(String str){
        boolean value = false;
        try{
            // parseBoolean is true only for "true" in any letter case, so every other input,
            // including null, gives false.
            value = Boolean.parseBoolean(str);
        }catch(Exception ex){

        }
        return value;
    }

    public static byte[] toByteArray16(String value) {
        // Blank input yields null, not an empty array.
        if (isBlank(value)) {
            return null;
        }
        
        if(value.length() > 16){
            value = value.substring(0, 16);
        }
        // Zero-padded to 16 bytes: "abc" fills the first three bytes and leaves thirteen zeros.
        // Each index reads the default-charset encoding of value, so the first value.length()
        // bytes of that encoding are copied.
        byte[] result = new byte[16];
        for (int i = 0; i < value.length(); i++) {
            result[i] |= value.getBytes()[i];
        }
        return result;
    }
    public static String readStreamToString(InputStream inputStream){
        StringBuffer sb =new StringBuffer();
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader br = new BufferedReader(isr);
        String read;
        try {
            read = br.readLine();
            // readLine drops line terminators and none are added back, so "a\nb" reads as "ab"; on
            // an IOException the text read so far is returned.
            while(read!=null){
                sb.append(read);
                read = br.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                isr.close();
                br.close();
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    public static int toInt(Object v){
        if(v == null)
            return 0;
        // Goes through toString, so 12.5 or "12.5" gives 0 rather than 12.
        return parseIntOrDefault(v.toString(),0);
    }
    public static int parseIntOrDefault(String str, int defaultValue){
        int ret = defaultValue;
        try{
            ret = Integer.parseInt(str);
        }catch(Exception ex){

        }
        return ret;
    }

    public static JSONObject toJsonObject(String str){
        JSONObject json = null;
        if(isBlank(str)){
            return json;
        }
        try {
            // A leading byte order mark is removed before parsing; malformed JSON returns null, as
            // blank input does.
            json = new JSONObject(stripBom(str));
        } catch (JSONException e) {
        }
        return json;
    }

    public static String stripBom(String str){
        String value = str;
        // Removes only one leading U+FEFF; null input throws.
        if(str.startsWith("\uFEFF")){
            value = str.substring(1);
        }
        return value;
    }
    public static long toLong(String str){
        long value = 0L;
        try{
            value = Long.parseLong(str);
        }catch(Exception ex){

        }
        return value;
    }
}
