/*
 * Static helpers for local files: existence checks, name parsing, byte and string reading,
 * overwriting and appending writes, and loaders for app data files. appendLine stores log records
 * one JSON object per line. readFileAsString reads them back, loadJsonLinesArray splits them on
 * the same "\r\n" terminator, and readLogs turns them into LogItem objects. Message and
 * resource-tag lists are whole JSON arrays parsed into typed lists through JsonUtils. Errors are
 * mostly printed and reported as null, false or partial data rather than thrown.
 */
package cn.com.teldadex.app.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.model.ResourceTagModel;
import cn.com.teldadex.dz.presenter.aliyun.log.LogItem;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileUtils {

    /**
     * Returns true only when this call created the file. False covers both an existing file and a
     * failed creation.
     */
    public static boolean createFileIfAbsent(@NonNull File file) {
        if (!file.exists()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 功能：删除文件
     */
    public static boolean deleteFile(String instanceInfo) {
        // Returns false for a blank path, a path that does not exist, or a failed delete.
        boolean hasDeleted = false;
        if (StringUtils.isBlank(instanceInfo)) {
            LogUtils.logInfo("instanceInfo is null");
            return hasDeleted;
        }
        File lFile = new File(instanceInfo);
        if (lFile.exists()) {
            hasDeleted = lFile.delete();
        }
        return hasDeleted;
    }


    /**
     * 功能：文件是否存在
     */
    public static boolean fileExists(String instanceInfo) {
        File lFile = new File(instanceInfo);
        return lFile.exists();
    }

    /**
     * fileName 获取扩展名不带点
     */
    public static String getFileExtension(@NonNull String fileName) {
        // With no dot, lastIndexOf gives -1 and the whole name is returned. "a.tar.gz" gives "gz".
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * instanceInfo 获取文件名
     */
    public static String getFileName(@NonNull String instanceInfo) {
        // Works like getFileExtension but splits on "/": "dir/sub/a.png" gives "a.png", and a path
        // without a slash is returned unchanged.
        return instanceInfo.substring(instanceInfo.lastIndexOf("/") + 1, instanceInfo.length());
    }

    private static byte[] expandBytes(byte[] srcByte, int expandTo) {
        // Grows the array by expandTo bytes and copies the old contents to the front; the new tail
        // is zeros.
        byte[] expandedBytes = new byte[srcByte.length + expandTo];
        System.arraycopy(srcByte, 0, expandedBytes, 0, srcByte.length);
        return expandedBytes;
    }

    public static boolean createDirectoryIfAbsent(@NonNull File dir) {
        // 目录不存在时创建，仅在新建成功时返回true
        return !dir.exists() && dir.mkdirs();
    }

    /**
     * 读取本地日志文件，将每行的JSON对象合并为JSON数组字符串
     */
    public static String loadJsonLinesArray() {
        File file = new File(AppConstants.LOG_FILE_PATH);

        if (file.exists() && !file.isDirectory()) {
            if (file.canRead()) {
                String str = readFileAsString(file.getPath());
                if (StringUtils.isBlank(str)) {
                    return null;
                }
                // Splitting on "\r\n" matches the line ending that appendLine writes. split drops
                // trailing empty strings, so the final terminator adds no entry. Any other line
                // that is not a JSON object makes the whole result null.
                String[] split = str.split("\r\n");
                JSONArray lJsonArray = new JSONArray();
                for (String s : split) {
                    try {
                        JSONObject lJsonObject = new JSONObject(s);
                        lJsonArray.put(lJsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return lJsonArray.toString();
            }
        }
        return null;
    }

    /**
     * 读取本地日志文件, 每行的JSON对象转为一条LogItem; 无文件或格式错误时返回null
     */
    public static ArrayList<LogItem> readLogs() {
        String json = loadJsonLinesArray();
        if (json == null) {
            return null;
        }
        ArrayList<LogItem> logs = new ArrayList<>();
        try {
            // Parses the array string again and builds one LogItem per line, adding each key with
            // its value as a string through optString.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                LogItem item = new LogItem();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    item.PushBack(key, object.optString(key));
                }
                logs.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return logs;
    }

    /**
     * 从本地读取消息集合
     */
    public static List<MessageModel> loadMessageList() {
        File file = new File(AppConstants.MESSAGE_FILE_PATH);
        if (file.exists() && !file.isDirectory()) {
            if (file.canRead()) {
                String str = readFileAsString(file.getPath());
                if (StringUtils.isBlank(str)) {
                    return null;
                }

                // The TypeToken passes the full generic type List<MessageModel> so the elements
                // are built as MessageModel objects.
                List<MessageModel> instance = (List<MessageModel>) JsonUtils.fromStringType(str, new TypeToken<List<MessageModel>>() {
                }.getType());
                return instance;
            }
        }
        return null;
    }

    /**
     * 从本地读取标签文件返回标签集合
     */
    public static List<ResourceTagModel> loadResourceTagList() {
        File file = new File(AppConstants.RESOURCE_TAG_FILE_PATH);
        if (file.exists() && !file.isDirectory()) {
            if (file.canRead()) {
                String str = readFileAsString(file.getPath());
                if (StringUtils.isBlank(str)) {
                    return null;
                }

                List<ResourceTagModel> instance = (List<ResourceTagModel>) JsonUtils.fromStringType(str, new TypeToken<List<ResourceTagModel>>() {
                }.getType());

                return instance;
            }
        }
        return null;
    }

    /**
     * 将指定文件转化为字节数组
     */
    public static byte[] readFileBytes(File eventLogFile) {
        // Reads through a 1024-byte buffer into an array that starts at 10,240 bytes and grows by
        // another 10,240 whenever the running total would not fit.
        ByteBuffer byteBuffer = ByteBuffer.allocate(1024);

        int byteCount = 1024 * 10;
        int readBytes = 0;
        byte[] bytes = new byte[byteCount];
        int skip = byteCount;
        try {
            FileInputStream fileInputStream = new FileInputStream(eventLogFile);
            FileChannel inChannel = fileInputStream.getChannel();// 得到对应的文件通道
            while (true) {
                byteBuffer.clear();
                int read = inChannel.read(byteBuffer);// 读取数据到缓冲区
                if (read == -1) {
                    break;// 读取结束
                }

                readBytes += read;
                // After ten full reads the total is 10,240 and still fits. The eleventh makes
                // 11,264, so the array grows to 20,480 and that chunk is copied at offset 10,240.
                // Each read returns at most 1024 bytes, so one growth step always suffices.
                if (readBytes > bytes.length) {
                    bytes = expandBytes(bytes, skip);
                }
                byte[] src = byteBuffer.array();
                System.arraycopy(src, 0, bytes, readBytes - read, read);
            }
            inChannel.close();
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Trims the array to the bytes actually read. If opening or reading fails, the result
        // holds only what was read before the error, and a missing file gives an empty array.
        byte[] realBytes = new byte[readBytes];
        System.arraycopy(bytes, 0, realBytes, 0, readBytes);
        return realBytes;
    }

    /**
     * 读取写在内部的文件
     */
    public static String readInternalFile(Context context, String filename) {
        FileInputStream inputStream;
        int length = 1024;
        byte[] buffer = new byte[length];
        StringBuilder build = new StringBuilder();
        try {
            // openFileInput reads from the app's private files directory. Any failure is logged,
            // and the text read so far, possibly empty, is returned.
            inputStream = context.openFileInput(filename);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                build.append(new String(buffer, 0, read));
            }
            inputStream.close();
        } catch (IOException e) {
            LogUtils.logDebugMessage("readString error = " + e.getMessage());
        }
        return build.toString();
    }

    /**
     * 将文件转换为字符串
     */
    public static String readFileAsString(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            byte[] bytes = readFileBytes(f);
            // Decodes with the platform default charset. Returns null only when the path does not
            // exist.
            return new String(bytes);
        }
        return null;
    }



    /**
     * 功能：给文件赋权限777
     */
    public static void setFilePermissions777(String filePath) {
        try {
            // exec starts chmod as a separate process and does not wait for it, so the mode may
            // not be applied yet when this returns; its exit status is ignored.
            Runtime.getRuntime().exec(new String[]{"chmod", "777", filePath});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入文件至内部
     */
    public static boolean writeInternalFile(Context context, String filename, String string) {
        FileOutputStream outputStream;
        try {
            // MODE_PRIVATE replaces any existing content of the file.
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(string.getBytes());
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean writeStringToFile(String path, String content) {
        //创建字节输出流
        FileOutputStream fos = null;
        try {
            //定义要写入到的文件
            File file = new File(path);
            // The file is created here only when its parent directory was also missing; otherwise
            // FileOutputStream creates it when opened. Any exception, including a path with no
            // parent, returns false.
            if (!file.exists()) {
                //文件不存在，获取父文件夹
                File parent = file.getParentFile();
                //判断父文件夹是否存在，不存在时就创建文件夹
                if (!parent.exists()) {
                    parent.mkdirs();//创建文件夹
                    file.createNewFile();//创建文件
                }
            }
            //实例化
            fos = new FileOutputStream(path);
            //向文件写入内容
            fos.write(content.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
            //出现异常时关闭已打开的输出流
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                    return false;
                }
            }
            return false;
        }
        //使用结束将输出流关闭
        try {
            // fos is non-null here because reaching this point means the try block assigned it.
            fos.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return true;
    }


    /**
     * 追加写文件
     */
    public static void appendLine(String path, String content) {
        try {
            FileWriter fileWriter = new FileWriter(path, true);
            // Each entry ends with "\r\n", the separator that loadJsonLinesArray splits on.
            fileWriter.write(content + "\r\n");
            fileWriter.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 重写文件
     */
    public static void writeFile(String path, String content) {
        try {
            // Opening with append set to false truncates the file first. Errors are only printed,
            // so callers cannot tell that a write failed.
            FileWriter fileWriter = new FileWriter(path, false);
            fileWriter.write(content);
            fileWriter.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
