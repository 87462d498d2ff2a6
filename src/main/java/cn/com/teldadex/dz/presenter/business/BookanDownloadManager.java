/*
 * Coordinates offline downloads of an issue in several forms. Page images and paper articles are
 * fetched by worker threads through Glide and Retrofit, while epub, mp3 and voice files are handed
 * to OkDownload tasks keyed by tag strings from AppSettings. Image, paper and epub jobs are kept
 * per numeric issue id in SparseArrays, beside SparseIntArrays of 0/1 run states. Progress from
 * the image, paper, epub and audio paths is packed into a Message (what = type, arg1 = percent,
 * arg2 = status, obj = IssueInfo) and sent to eventHandler on the main looper, which rewrites the
 * issue's DBDownload row and notifies the single DownloadStatusListener. Audio categories pass one
 * at a time through a one-slot blocking queue that AudioDownloadListener drains.
 */
package cn.com.teldadex.dz.presenter.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.db.DBDownload;
import cn.com.teldadex.dz.model.event.AudioDownloadStatusEvent;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.FileUtils;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.StringUtils;

import com.badoo.mobile.util.WeakHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Used as a process-wide instance through getInstance; the task maps, state arrays and
 * completedCount are instance state, while lastEmitTime is static.
 */
public class BookanDownloadManager {
    /**
     * Message.what values that eventHandler maps to the tags image, paper, epub and audio, which
     * become the DB read type and the listener's type string.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_PAPER = 2;
    private static final int TYPE_EPUB = 3;
    private static final int TYPE_AUDIO = 4;
    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-constructed instance.
     */
    private static volatile BookanDownloadManager sInstance;
    /**
     * Time of the last voice progress event posted. It is static, so one throttle window is shared
     * by every VoiceDownloadListener; zero means nothing has been posted yet and lets the next
     * event through.
     */
    private static long lastEmitTime = 0;
    private static long pendingTime;
    private DownloadStatusListener listener;
    /**
     * Audio finishes counted across the current category batch; reset by downloadCategories and
     * clearCache, and compared with each AudioDownloadListener's totalCount.
     */
    private int completedCount = 0;

    /**
     * Capacity 1, set in the constructor. downloadCategories blocks in put until an audio listener
     * takes or polls the previous category, so audio files are started one after another.
     */
    private ArrayBlockingQueue<Category> categoryQueue;

    /**
     * Keyed by the issue id parsed to int; the same key indexes the matching states array.
     */
    private SparseArray<ImageDownloadTask> imageTasks;
    private SparseArray<PaperDownloadTask> paperTasks;
    private SparseArray<EpubDownloadTask> epubTasks;
    /**
     * Values read by the isXRunning methods: 1 counts as running, while 0 or a missing key does
     * not.
     */
    private SparseIntArray imageStates;
    private SparseIntArray paperStates;
    private SparseIntArray epubStates;
    /**
     * handleMessage runs on the main thread, so the DB writes and DownloadStatusListener callbacks
     * below happen there whichever worker thread sent the message.
     */
    private WeakHandler eventHandler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int progress = msg.arg1;
            int finished = msg.arg2;
            int type = msg.what;
            IssueInfo issueInfo = (IssueInfo) msg.obj;
            // Returning false leaves the message unhandled, so a sender that passes a null issue
            // gets no DB write and no callback.
            if (issueInfo == null) {
                return false;
            }
            // The tag names the download form. It becomes the DB read type and the listener's type
            // argument; an unknown what keeps the default image.
            String tag = "image";

            Runnable action;
            if (type == TYPE_IMAGE) {
                tag = "image";
                action = imageTasks.get(StringUtils.toInt(issueInfo.getIssueId()));
            } else if (type == TYPE_PAPER) {
                tag = "paper";
                action = paperTasks.get(StringUtils.toInt(issueInfo.getIssueId()));
            } else if (type == TYPE_EPUB) {
                tag = "epub";
                action = epubTasks.get(StringUtils.toInt(issueInfo.getIssueId()));
            } else if (type == TYPE_AUDIO) {
                tag = "audio";
            }

            DownloadItemModel itemModel = new DownloadItemModel();
            itemModel.setItem(issueInfo);
            itemModel.setProgress(progress);
            itemModel.setReadType(tag);
            LogUtils.logInfo("progress: " + progress);

            // displayMode 1 selects the single-person table methods. Each update deletes the
            // issue's row for this tag and inserts a new one with the current progress, so only
            // the latest progress per issue and tag stays stored.
            if (AppSettings.displayMode == 1) {
                DBDownload.getInstance().deleteSinglePerson(issueInfo, tag);
                DBDownload.getInstance().insertSinglePerson(JsonUtils.toJson2(issueInfo), progress, issueInfo, tag);
            } else {
                DBDownload.getInstance().delete(issueInfo, tag);
                DBDownload.getInstance().insert(JsonUtils.toJson2(issueInfo), progress, issueInfo, tag);
            }
            // Only audio updates also go out on EventBus, with arg2 as the status: 0 at batch
            // start, 1 per finished file, 3 when the last one finishes.
            if (type == TYPE_AUDIO){
                EventBus.getDefault().post(new AudioDownloadStatusEvent(finished, progress
                        , issueInfo, tag));
            }
            // listener is a single slot replaced by setListener; with none set, the DB row is
            // still written.
            if (listener != null) {
                listener.onDownloadStatus(finished, (int) progress, issueInfo, tag);
            }
            return true;
        }
    });

    public BookanDownloadManager() {
        completedCount = 0;
        categoryQueue = new ArrayBlockingQueue<Category>(1);
        imageTasks = new SparseArray<>();
        paperTasks = new SparseArray<>();
        epubTasks = new SparseArray<>();
        imageStates = new SparseIntArray();
        paperStates = new SparseIntArray();
        epubStates = new SparseIntArray();
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static BookanDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (BookanDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new BookanDownloadManager();
                }
            }
        }
        return sInstance;
    }

    private void downloadCatalog(final IssueInfo issueInfo) {
        // The template has no {username} placeholder, so the first replace leaves it unchanged and
        // the key is just the issue id plus _catalogInfo; for example, issue 123 gives
        // 123_catalogInfo.
        final String catalogKey = "{issueid}_catalogInfo".replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                .replace("{issueid}", issueInfo.getIssueId());
        // The catalog is fetched only while nothing is cached under the key. A fetch that yields
        // an empty data array caches nothing, so the next call asks again.
        if (StringUtils.isBlank(CacheManager.forContext(AppEnvironment.appContext).getString(catalogKey))) {
            RetrofitClient.getAltApiService().getStream("http://api.example/resource/catalogInfo?resourceType=" + issueInfo.getResourceType() + "&" + "categoryId=" + issueInfo.getIssueId())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            LogUtils.logInfo("目录下载错误");
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                            // Reading the body with string() is blocking I/O, so the parsing runs
                            // on a new thread rather than in the Retrofit callback, which on
                            // Android is delivered on the main thread.
                            Thread downLoadImageThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jsonObj = null;
                                    try {
                                        ResponseBody body = response.body();
                                        // A missing body or a missing data array ends the thread
                                        // without caching anything.
                                        if (body == null) {
                                            return;
                                        }
                                        jsonObj = new JSONObject(body.string());
                                        JSONArray data = jsonObj.optJSONArray("data");
                                        if (data == null) {
                                            return;
                                        }
                                        JSONArray jsonArr = new JSONArray(data.toString());
                                        if (jsonArr.length() > 0) {
                                            // Only a non-empty array is stored, under the key
                                            // computed before the request was sent.
                                            CacheManager.forContext(AppEnvironment.appContext).put(catalogKey, jsonArr.toString(), 315360000);
                                        }
                                    } catch (JSONException | IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            downLoadImageThread.start();
                        }
                    });
        }
    }

    /**
     * Walks the imgs array of each object and downloads every url into Glide's cache one by one,
     * blocking on each future. Callers must therefore run it off the main thread, as the paper
     * task's loop thread and response threads do. A failed image is only logged, and the loop goes
     * on.
     */
    private void cacheImages(JSONArray objArray) {
        for (int i = 0; i < objArray.length(); i++) {
            JSONObject jsonObj = objArray.optJSONObject(i);
            JSONArray imgArray = jsonObj.optJSONArray("imgs");
            for (int j = 0; j < imgArray.length(); j++) {
                JSONObject imgObj = imgArray.optJSONObject(j);
                String url = imgObj.optString("url");
                Future future = GlideHelper.getContextRequestManager(AppEnvironment.appContext).load(url)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                try {
                    File cacheFile = (File) future.get();
                    LogUtils.logDebugMessage("paper img cache path = " + cacheFile.getPath());
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes both the task and its state, so isEpubTaskExist and isEpubRunning report false
     * afterwards. For an unknown id, only the removals take place.
     */
    public void cancelEpub(int issueId) {
        EpubDownloadTask task = epubTasks.get(issueId);
        if (task != null) {
            task.pause();
        }
        epubTasks.remove(issueId);
        epubStates.delete(issueId);
    }

    /**
     * Changes the state only when a task is registered; an unknown id leaves epubStates untouched.
     */
    public void pauseEpub(int issueId) {
        EpubDownloadTask task = epubTasks.get(issueId);
        if (task != null) {
            task.resume();
            epubStates.put(issueId, 0);
        }
    }

    public void resumeEpub(int issueId) {
        EpubDownloadTask task = epubTasks.get(issueId);
        if (task != null) {
            task.pause();
            epubStates.put(issueId, 1);
        }
    }

    /**
     * Sets the task's cancelled flag, which its loop checks before the next url, and then forgets
     * the task; the worker thread ends on its own at that check.
     */
    public void cancelImage(int issueId) {
        ImageDownloadTask task = imageTasks.get(issueId);
        if (task != null) {
            task.cancel();
        }
        imageTasks.remove(issueId);
        imageStates.delete(issueId);
    }

    public boolean isImageTaskExist(int issueId) {
        return imageTasks.get(issueId) != null;
    }

    public boolean isEpubTaskExist(int issueId) {
        return epubTasks.get(issueId) != null;
    }

    /**
     * A missing id reads as 0, that is, not running.
     */
    public boolean isEpubRunning(int issueId) {
        return epubStates.get(issueId, 0) == 1;
    }

    public boolean isPaperTaskExist(int issueId) {
        return paperTasks.get(issueId) != null;
    }

    public boolean isPaperRunning(int issueId) {
        return paperStates.get(issueId, 0) == 1;
    }

    /**
     * SparseIntArray.get returns 0 for a missing key, so this gives the same result as the
     * two-argument form used by the other checks.
     */
    public boolean isImageRunning(int issueId) {
        return imageStates.get(issueId) == 1;
    }

    /**
     * Page requests the task has already enqueued still complete and report through it, but its
     * loop stops before starting another category.
     */
    public void cancelPaper(int issueId) {
        PaperDownloadTask task = paperTasks.get(issueId);
        if (task != null) {
            task.cancel();
        }
        paperTasks.remove(issueId);
        paperStates.delete(issueId);
    }

    public void pausePaper(int issueId) {
        PaperDownloadTask task = paperTasks.get(issueId);
        if (task != null) {
            task.resume();
            paperStates.put(issueId, 0);
        }
    }

    public void resumePaper(int issueId) {
        PaperDownloadTask task = paperTasks.get(issueId);
        if (task != null) {
            task.pause();
            paperStates.put(issueId, 1);
        }
    }

    public void stopAll() {
        OkDownload.c().h();
    }

    /**
     * Drops the audio categories still waiting in the queue (on logout).
     */
    public void clearQueue() {
        // Clearing frees the single slot, so a downloadCategories thread blocked in put can insert
        // its next category.
        categoryQueue.clear();
    }

    /**
     * Stops the image, paper and epub tasks and forgets them.
     */
    public void clearTasks() {
        // cancel is followed by resume so that a worker blocked in waitIfPaused wakes up, sees
        // cancelled at its next loop check and ends, instead of staying blocked.
        for (int i = 0; i < imageTasks.size(); i++) {
            ImageDownloadTask task = imageTasks.valueAt(i);
            if (task != null) {
                task.cancel();
                task.resume();
            }
        }
        for (int i = 0; i < paperTasks.size(); i++) {
            PaperDownloadTask task = paperTasks.valueAt(i);
            if (task != null) {
                task.cancel();
                task.resume();
            }
        }
        // Epub jobs only get pause(), which acts on their OkDownload task if run has already
        // created one.
        for (int i = 0; i < epubTasks.size(); i++) {
            EpubDownloadTask task = epubTasks.valueAt(i);
            if (task != null) {
                task.pause();
            }
        }
        // Clearing the maps leaves the state arrays alone; clearRecords clears those.
        imageTasks.clear();
        paperTasks.clear();
        epubTasks.clear();
    }

    /**
     * Forgets the running/paused states kept for the tasks.
     */
    public void clearRecords() {
        imageStates.clear();
        paperStates.clear();
        epubStates.clear();
    }

    /**
     * Resets the progress counters kept between downloads.
     */
    public void clearCache() {
        // Zeroing lastEmitTime lets the next voice progress event through at once, and zeroing
        // completedCount starts the audio batch count afresh.
        completedCount = 0;
        lastEmitTime = 0;
        pendingTime = 0;
    }

    /**
     * The tasks stay registered and epubStates is not updated; only each task's OkDownload task is
     * affected.
     */
    public void pauseAllEpubs() {
        for (int i = 0; i < epubTasks.size(); i++) {
            Runnable task = epubTasks.valueAt(i);
            if (task != null&&task instanceof EpubDownloadTask) {
                ((EpubDownloadTask)task).pause();
            }
        }
    }

    public void resumeAllImages() {
        for (int i = 0; i < imageTasks.size(); i++) {
            Runnable task = imageTasks.valueAt(i);
            if (task != null) {
                ((ImageDownloadTask)task).pause();
            }
        }
    }

    /**
     * Sets each paper task's paused flag, so its loop blocks in waitIfPaused at its next category;
     * paperStates is left as it was.
     */
    public void pauseAllPapers() {
        for (int i = 0; i < paperTasks.size(); i++) {
            Runnable task = paperTasks.valueAt(i);
            if (task != null&&task instanceof PaperDownloadTask) {
                ((PaperDownloadTask) task).pause();
            }
        }
    }

    public void pauseImage(int issueId) {
        ImageDownloadTask task = imageTasks.get(issueId);
        if (task != null) {
            task.resume();
            imageStates.put(issueId, 0);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the callbacks while the DB rows keep
     * updating.
     */
    public void setListener(DownloadStatusListener downloadStatusListener) {
        listener = downloadStatusListener;
    }

    public void resumeImage(int issueId) {
        ImageDownloadTask task = imageTasks.get(issueId);
        if (task != null) {
            task.pause();
            imageStates.put(issueId, 1);
        }
    }

    /**
     * Returns 0 when no OkDownload task is registered under the voice's tag key.
     */
    public int getVoiceProgress(BookanVoiceModel voice) {
        int progress = 0;
        String voiceTagKey = AppSettings.buildVoiceTagKey(voice);
        DownloadTask task = OkDownload.c().d(voiceTagKey);
        if (task != null) {
            progress = (int) task.a.status;
        }
        return progress;
    }

    /**
     * A null voice is ignored; otherwise the work is left to AppSettings.pauseVoiceTask.
     */
    public void deleteVoice(BookanVoiceModel voice) {
        if (voice == null) {
            return;
        }

        AppSettings.pauseVoiceTask(voice);
    }

    /**
     * Does nothing when no task is registered under the tag; unlike downloadVoice, it never
     * creates one.
     */
    public void resumeVoice(BookanVoiceModel voice) {
        String voiceTagKey = AppSettings.buildVoiceTagKey(voice);
        DownloadTask task = OkDownload.c().d(voiceTagKey);
        if (task != null) {
            task.x(voiceTagKey);
            task.q(new VoiceDownloadListener(voice));
            task.v();
        }
    }

    public void pauseVoice(BookanVoiceModel voice) {
        String voiceTagKey = AppSettings.buildVoiceTagKey(voice);
        DownloadTask task = OkDownload.c().d(voiceTagKey);
        if (task != null) {
            task.h();
        }
    }

    /**
     * Looks the task up by the key from buildMp3TagKey and returns 0 when none exists.
     */
    public int getIssueProgress(IssueInfo issueInfo) {
        int progress = 0;
        String audioTagKey = AppSettings.buildMp3TagKey(issueInfo);
        DownloadTask task = OkDownload.c().d(audioTagKey);
        if (task != null) {
            progress = (int) task.a.status;
        }
        return progress;
    }

    public void deleteIssue(IssueInfo issue) {
        if (issue == null) {
            return;
        }

        AppSettings.pauseMp3Task(issue);
    }

    /**
     * The listener attached here has totalCount 1. Its finish reports as complete only when the
     * shared completedCount reaches exactly 1 at that point; for example, after clearCache the
     * count goes from 0 to 1 and reports 100 with status 3, while a count already at 2 returns
     * early.
     */
    public void resumeIssue(IssueInfo issue) {
        String audioTagKey = AppSettings.buildMp3TagKey(issue);
        DownloadTask task = OkDownload.c().d(audioTagKey);
        if (task != null) {
            task.x(audioTagKey);
            task.q(new AudioDownloadListener(issue, 1));
            task.v();
        }
    }

    public void pauseIssue(IssueInfo issue) {

        String audioTagKey = AppSettings.buildMp3TagKey(issue);
        DownloadTask task = OkDownload.c().d(audioTagKey);
        if (task != null) {
            task.h();
        }
    }

    /**
     * Reuses the task already registered under the issue's mp3 tag key, and builds one only when
     * none exists, from the issue's file url, audio dir, file name, issue JSON and resource id.
     * Each call passes a new AudioDownloadListener carrying total, the batch size that its finish
     * handler divides by.
     */
    public void downloadAudioIssue(IssueInfo issueInfo, int total) {
        String audioTagKey = AppSettings.buildMp3TagKey(issueInfo);
        DownloadTask task = OkDownload.c().d(audioTagKey);
        if (task == null) {
            com.lzy.okgo.request.GetRequest<File> request = OkGo.h(issueInfo.getFile());
            LogUtils.logInfo("audio_url: " + issueInfo.getFile());
            task = OkDownload.m(audioTagKey, request)
                    .g(AppSettings.getAudioDir(issueInfo))
                    .f(AppSettings.getAudioFileName(issueInfo))
                    .c(JsonUtils.toJson2(issueInfo))
                    .d(issueInfo.getResourceId())
                    .u();
            LogUtils.logInfo("audio_folder: " + AppSettings.getAudioDir(issueInfo));
            LogUtils.logInfo("audio_name: " + AppSettings.getAudioFileName(issueInfo));
        }
        task.h();
        task.q(new AudioDownloadListener(issueInfo, total));
        task.v();
    }

    /**
     * Starts a batch by resetting the shared count and the queue, then, on a new thread, sends a
     * progress-0 audio message for the first category's issue and walks the list. A null or empty
     * list sends nothing.
     */
    public void downloadCategories(final List<Category> list) {
        categoryQueue.clear();
        completedCount = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != list && list.size() > 0) {
                        Message message = Message.obtain();
                        message.arg1 = 0;
                        message.arg2 = 0;
                        message.obj = list.get(0).getIssueInfo();
                        message.what = TYPE_AUDIO;
                        eventHandler.sendMessage(message);
                        int i = 0;
                        for (Category category:list){
                            LogUtils.logInfo("阻塞队列开始" + i+"==="+"category"+category.getIssueInfo().getIssueId());
                            // Blocks here while the previous category still fills the one slot, so
                            // each download starts only after the listener of the one before has
                            // taken it. An interrupt ends the whole loop through the catch below.
                            categoryQueue.put(category);
                            LogUtils.logInfo("阻塞队列结束" );
                            // The issue is marked as downloading before its task starts, with the
                            // list size passed as the batch total.
                            category.getIssueInfo().setIsDownload(1);
                            downloadAudioIssue(category.getIssueInfo(), list.size());
                            i++;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the task on the calling thread, because it only sets up and starts an OkDownload task;
     * progress comes back through EpubDownloadListener. A second call for the same issue replaces
     * the map entry.
     */
    public void downloadEpub(IssueInfo issueInfo) {
        EpubDownloadTask action = new EpubDownloadTask(issueInfo);
        epubTasks.put(StringUtils.toInt(issueInfo.getIssueId()), action);
        action.run();
        epubStates.put(StringUtils.toInt(issueInfo.getIssueId()), 0);
    }

    /**
     * An empty list is only logged. A progress-0 message is still sent and a task is still
     * registered, and its loop then runs no iterations. The catalog fetch starts alongside the
     * image thread.
     */
    public void downloadImages(List<String> items, IssueInfo issueInfo,int pageStart) {
        if (items == null || items.size() == 0) {
            LogUtils.logInfo("downloadImage error = %s", "list is null");
        }

        Message message = Message.obtain();
        message.arg1 = 0;
        message.arg2 = 0;
        message.obj = issueInfo;
        message.what = TYPE_IMAGE;
        eventHandler.sendMessage(message);
        // The map entry is stored before the thread starts, so cancel and pause calls find the
        // task at once.
        ImageDownloadTask action = new ImageDownloadTask(items, issueInfo,pageStart);
        imageTasks.put(StringUtils.toInt(issueInfo.getIssueId()), action);
        Thread thread = new Thread(action);
        thread.start();
        imageStates.put(StringUtils.toInt(issueInfo.getIssueId()), 0);
        downloadCatalog(issueInfo);
    }

    /**
     * Unlike downloadImages, an empty list returns before anything is registered or sent.
     */
    public void downloadPaper(final List<Category> categories, final IssueInfo issueInfo,int pageStart) {
        if (categories == null || categories.size() == 0) {
            LogUtils.logInfo("downloadPaper error = %s", "list is null");
            return;
        }

        final PaperDownloadTask paperTask = new PaperDownloadTask(categories, issueInfo,pageStart);
        paperTasks.put(Integer.valueOf(issueInfo.getIssueId()), paperTask);
        // The task's loop runs on this new thread, so its waits, sleeps and blocking cache reads
        // stay off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.arg1 = 0;
                message.arg2 = 0;
                message.obj = issueInfo;
                message.what = TYPE_PAPER;
                eventHandler.sendMessage(message);
                // run returns once every category has been served from the cache or has had its
                // request enqueued; responses arriving later still report through reportCompleted.
                paperTask.run();
                // The state write is posted to the main-looper handler instead of being done on
                // this worker, and happens only after the loop has finished.
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        paperStates.put(Integer.valueOf(issueInfo.getIssueId()), 0);
                    }
                });
                downloadCatalog(issueInfo);
            }
        }).start();
    }

    /**
     * Same reuse-or-build pattern as downloadAudioIssue, keyed by the voice tag key and the voice
     * id, with a new VoiceDownloadListener on each call.
     */
    public void downloadVoice(BookanVoiceModel voice) {
        String voiceTagKey = AppSettings.buildVoiceTagKey(voice);
        DownloadTask task = OkDownload.c().d(voiceTagKey);
        if (task == null) {
            com.lzy.okgo.request.GetRequest<File> request = OkGo.h(voice.getFile());
            LogUtils.logInfo("audio_url: " + voice.getFile());
            task = OkDownload.m(voiceTagKey, request)
                    .g(AppSettings.getVoiceDir(voice))
                    .f(AppSettings.getVoiceFileName(voice))
                    .c(JsonUtils.toJson2(voice))
                    .d(voice.getId())
                    .u();
            LogUtils.logInfo("audio_name: " + AppSettings.getVoiceFileName(voice));
        }
        task.h();
        task.q(new VoiceDownloadListener(voice));
        task.v();
    }

    /**
     * Each voice goes through downloadVoice, so a task already registered under its tag key is
     * reused rather than duplicated.
     */
    public void downloadVoices(List<BookanVoiceModel> voices) {
        if (voices == null || voices.size() <= 0) {
            return;
        }

        for (BookanVoiceModel voice : voices) {
            downloadVoice(voice);
        }
    }

    /**
     * status receives arg2 from eventHandler: 0 for a start message and for image, paper or epub
     * progress, 1 for an audio file finished, and 3 when the last file of the batch finishes.
     * progress is a percent from 0 to 100.
     */
    public interface DownloadStatusListener {
        void onDownloadStatus(int status, int progress, IssueInfo issueInfo, String type);
    }

    public static class DownloadProgressEvent {
        public Progress progress;
    }

    public static class DownloadItemEvent {
        public DownloadItemModel item;
    }

    /**
     * Posted on EventBus by VoiceDownloadListener, carrying the library's Progress object for the
     * voice download.
     */
    public static class VoiceProgressEvent {
        public Progress progress;
    }

    /**
     * Each handler that frees the queue slot lets downloadCategories start the next category: b
     * and d take from the queue, while e polls without waiting.
     */
    private class AudioDownloadListener extends DownloadListener {

        private IssueInfo issueInfo;

        private int totalCount;

        public AudioDownloadListener(IssueInfo issueInfo,int totalCount) {
            super("audiodownload");
            this.issueInfo = issueInfo;
            this.totalCount=totalCount;
        }

        @Override
        public void a(Progress progress) {
            LogUtils.logInfo("audio_onStart: ");
        }

        @Override
        public void b(Progress progress) {
            LogUtils.logInfo("audio_onError: ");
            try {
                // take blocks while the slot is empty. On interrupt, the queue is cleared so that
                // a producer blocked in put can continue.
                categoryQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                categoryQueue.clear();
            }

        }

        @Override
        public void c(Progress progress) {
            LogUtils.logInfo("audio_onProgress: " + progress.fraction);

        }

        @Override
        public void d(File file , Progress progress) {
            completedCount++;
            // completedCount is shared by every audio listener of this manager and is set to zero
            // when a category batch starts. Once it passes totalCount, later finishes return here,
            // before the take below, so their queue slot is not freed.
            if(completedCount>totalCount){
                return;
            }
            LogUtils.logInfo("audio_onFinish: " + completedCount+"," + totalCount + "," +(float) completedCount / (float) totalCount);
            Message message = Message.obtain();
            // Percent of the batch done, from the shared counter. With totalCount 4, the third
            // finish gives 3/4*100 = 75 with status 1, and the fourth gives 100 with status 3.
            message.arg1 = (int) ((float) completedCount / (float) totalCount * 100f);
            LogUtils.logInfo("audio_onFinish msg.arg1: " + message.arg1);
            message.arg2 = completedCount == totalCount ? 3 : 1;
            message.obj = issueInfo;
            message.what = TYPE_AUDIO;
            eventHandler.sendMessage(message);
            try {
                categoryQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                categoryQueue.clear();
            }
        }

        @Override
        public void e(Progress progress) {
            LogUtils.logInfo("audio_onRemove: ");
            try {
                // poll with a zero timeout returns at once, with null when the queue is empty, so
                // this handler never blocks.
                categoryQueue.poll(0, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                categoryQueue.clear();
            }
        }
    }

    private class EpubDownloadListener extends DownloadListener {

        private IssueInfo issueInfo;

        public EpubDownloadListener(IssueInfo issueInfo) {
            super("epubdownload");
            this.issueInfo = issueInfo;
        }

        @Override
        public void a(Progress progress) {
        }

        @Override
        public void b(Progress progress) {
        }

        @Override
        public void c(Progress progress) {
            Message message = Message.obtain();
            // The byte counts are multiplied in long arithmetic before dividing and casting, so
            // precision is kept: 2,500,000 of 10,000,000 bytes gives 25.
            message.arg1 = (int) (progress.currentSize * 100L / progress.totalSize);
            message.arg2 = 0;
            message.obj = issueInfo;
            message.what = TYPE_EPUB;
            eventHandler.sendMessage(message);
        }

        @Override
        public void d(File file, Progress progress) {
            AppSettings.stopEpubTask(issueInfo);
        }

        @Override
        public void e(Progress progress) {
        }
    }

    private class VoiceDownloadListener extends DownloadListener {
        private BookanVoiceModel voiceModel;

        public VoiceDownloadListener(BookanVoiceModel voiceModel) {
            super("voicedownload");
            this.voiceModel = voiceModel;
        }

        @Override
        public void a(Progress progress) {
        }

        @Override
        public void b(Progress progress) {
        }

        @Override
        public void c(final Progress progress) {
            long now = System.currentTimeMillis();
            // With the last event at 1000 ms, one at 1150 ms is dropped (150 is under 199) and one
            // at 1200 ms goes out. The static field makes the window shared by all voice
            // downloads.
            if (lastEmitTime != 0 && now - lastEmitTime < 199L) {
                return;
            }
            lastEmitTime = System.currentTimeMillis();
            // The event is posted from an RxJava io thread, so subscribers using EventBus's
            // default posting mode run on that thread.
            Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    VoiceProgressEvent event = new VoiceProgressEvent();
                    event.progress = progress;
                    EventBus.getDefault().post(event);
                }
            });
        }

        @Override
        public void d(File file, final Progress progress) {
            // The finish event is posted without the throttle check, so subscribers still see it
            // right after a progress event.
            Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    VoiceProgressEvent event = new VoiceProgressEvent();
                    event.progress = progress;
                    EventBus.getDefault().post(event);
                }
            });
        }

        @Override
        public void e(Progress progress) {
        }
    }

    /**
     * Holds the OkDownload task found or created in run; resume and pause do nothing until run has
     * set it.
     */
    private class EpubDownloadTask implements Runnable {
        private IssueInfo issueInfo;
        DownloadTask task;

        EpubDownloadTask(IssueInfo issueInfo) {
            this.issueInfo = issueInfo;
        }

        void resume() {
            if(task!=null){
                task.v();
            }

        }

        void pause() {
            if(task!=null){
                task.h();
            }
        }

        @Override
        public void run() {
            String epubTagKey = AppSettings.buildEpubTagKey(issueInfo);
            // Looks up an existing task by the issue's epub tag key so that repeated downloads
            // reuse it. A new one is built only when none exists, from ImageUrls.getEpubUrl and
            // the issue's file dir and epub file name.
            task = OkDownload.c().d(epubTagKey);
            pause();
            if (task == null) {
                task = OkDownload.m(epubTagKey, OkGo.h(ImageUrls.getEpubUrl(issueInfo)))
                        .g(AppSettings.getFileDir(issueInfo))
                        .f(AppSettings.getEpubFileName(issueInfo))
                        .u();
                LogUtils.logInfo("audio_name_epub: " + AppSettings.getEpubFileName(issueInfo));
            }
            // A new listener is attached on every run.
            task.q(new EpubDownloadListener(issueInfo));
            task.v();
        }
    }

    /**
     * Downloads a list of page images into Glide's cache in order on its own thread, and records
     * each cached file path in the issue's list file. lock guards paused and cancelled; pause
     * makes the loop block before its next url until resume notifies.
     */
    private class ImageDownloadTask implements Runnable {
        private boolean cancelled;
        private List<String> urls;
        private IssueInfo issueInfo;
        private final Object lock = new Object();
        private boolean paused = false;
        private int startIndex;

        ImageDownloadTask(List<String> urls, IssueInfo issueInfo, int startIndex) {
            this.urls = urls;
            this.issueInfo = issueInfo;
            this.cancelled = false;
            this.startIndex = startIndex;
        }

        void cancel() {
            synchronized (lock) {
                cancelled = true;
            }

        }

        void pause() {
            synchronized (lock) {
                paused = true;
            }

        }

        void resume() {
            synchronized (lock) {
                paused = false;
                try {
                    lock.notifyAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Checks paused once under the lock; the wait is released by resume's notifyAll.
         */
        private void waitIfPaused() {
            synchronized (lock) {
                if (paused) {
                    try {
                        lock.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 每次下载前等待 100 毫秒
        private void throttle() {
            // The sleep holds lock, so a pause, resume or cancel called meanwhile blocks for up to
            // 100 ms.
            synchronized (lock) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            int size = urls.size();
            // startIndex is treated as a percent of the list, computed in integer math and then
            // minus one: 50 urls with startIndex 40 give 50*40/100-1 = 19. A negative result, as
            // with startIndex 0, is clamped to 0.
            float percent = size*startIndex/100-1;
            String pageStart = percent<0?Float.toString(0):Float.toString(percent);
            // Takes the text before the decimal point of the float's string, so 19.0 gives 19.
            int start = Integer.valueOf(pageStart.substring(0,pageStart.indexOf('.')));
            // cancelled is checked only between urls, so a cancel takes effect once the current
            // url has finished.
            for (int i = start; i < size && !cancelled; i++) {
                waitIfPaused();
                throttle();
                String url = urls.get(i);
                Future future = GlideHelper.getContextRequestManager(AppEnvironment.appContext).load(url)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);

                try {
                    File cacheFile = (File) future.get();
                    String cachePath = cacheFile.getAbsolutePath();
                    // Each cached path is appended as one line to the issue id's .txt file under
                    // .bookandz/file in storage. A failed download is logged and skipped, but
                    // still counts toward the progress below.
                    FileUtils.appendLine(AppEnvironment.getStorageDir() + "/.bookandz/file" + File.separator + issueInfo.getIssueId() + ".txt", cachePath);
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }

                Message message = Message.obtain();
                // Progress counts from index 0, not from start, so resuming at index 19 of 50
                // first reports 40 percent.
                message.arg1 = (int) ((double) (i + 1) / (double) urls.size() * 100d);
                message.arg2 = 0;
                message.obj = issueInfo;
                message.what = TYPE_IMAGE;
                eventHandler.sendMessage(message);
            }
        }
    }

    /**
     * Walks categories, serving each page's article JSON from the paper cache directory when
     * present and otherwise enqueueing a request whose callbacks finish on their own threads. The
     * cached branch, onFailure, a non-successful response and both outcomes of parsing all end in
     * reportCompleted, so the percent counts categories accounted for rather than requests sent.
     */
    private class PaperDownloadTask implements Runnable {
        private boolean cancelled;
        private List<Category> categories;
        private IssueInfo issueInfo;
        /**
         * Per-task count that shadows the manager's audio completedCount. It is incremented under
         * synchronized(this) because Retrofit callbacks and response threads report concurrently.
         */
        private int completedCount = 0;
        private final Object lock = new Object();
        private boolean paused = false;
        private int startIndex;

        PaperDownloadTask(List<Category> categories, IssueInfo issueInfo, int startIndex) {
            this.categories = categories;
            this.issueInfo = issueInfo;
            this.cancelled = false;
            this.startIndex = startIndex;
        }

        void cancel() {
            synchronized (lock) {
                cancelled = true;
            }

        }

        void pause() {
            synchronized (lock) {
                paused = true;
            }

        }

        void resume() {
            synchronized (lock) {
                paused = false;
                try {
                    lock.notifyAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        void waitIfPaused() {
            synchronized (lock) {
                if (paused) {
                    try {
                        lock.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * The percent drops its fraction in the cast: 3 of 8 categories gives 37.
         */
        private void reportCompleted() {
            int done;
            synchronized (this) {
                done = ++completedCount;
            }
            Message message = Message.obtain();
            message.arg1 = (int) ((double) done / (double) categories.size() * 100d);
            message.arg2 = 0;
            message.obj = issueInfo;
            message.what = TYPE_PAPER;
            eventHandler.sendMessage(message);
        }

        // 每次下载前等待 100 毫秒
        void throttle() {
            synchronized (lock) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // Here startIndex is used directly as an index into categories, unlike the percent
            // handling in ImageDownloadTask.
            for (int i = startIndex; i < categories.size() && !cancelled; i++) {
                waitIfPaused();
                throttle();
                Category category = categories.get(i);
                String id = category.getCategory();
                // Same placeholder pattern as the catalog key: the result is the category id plus
                // _aritclecontent.
                final String articleKey = "{articleid}_aritclecontent".replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                        .replace("{articleid}", id);
                String content = CacheManager.forDirectory(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper")).getString(articleKey);

                // Cached content skips the network. A cache entry that fails to parse still gets
                // its id appended and is still counted.
                if (!StringUtils.isBlank(content)) {
                    JSONArray jsonArr = null;
                    try {
                        jsonArr = new JSONArray(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArr != null && jsonArr.length() > 0) {
                        cacheImages(jsonArr);
                    }
                    FileUtils.appendLine(AppEnvironment.getStorageDir() + "/.bookandz/file" + File.separator + issueInfo.getIssueId() + ".txt", categories.get(i).getCategory());

                    reportCompleted();
                    continue;
                }

                // enqueue returns at once, so after its throttle the loop moves on to the next
                // category while this request is still in flight.
                RetrofitClient.getApiService().getStream("http://api.example/resource/pageContent?resourceType=" + "2" + "&pageId=" + id)
                        .enqueue(new Callback<ResponseBody>() {

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Failures are still counted, so the percent can reach 100.
                                reportCompleted();
                            }

                            @Override
                            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                                if (response != null && response.isSuccessful()) {
                                    Thread downLoadImageThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject jsonObj = null;
                                            try {
                                                jsonObj = new JSONObject(response.body().string());
                                                // getJSONArray throws when data is missing, and the
                                                // catch below then reports the category as
                                                // completed.
                                                JSONArray jsonArr = new JSONArray(jsonObj.getJSONArray("data").toString());

                                                if (jsonArr.length() > 0) {
                                                    CacheManager.forDirectory(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper")).put(articleKey, jsonArr.toString(), 315360000);
                                                }
                                                cacheImages(jsonArr);

                                                // 缓存封面图片
                                                String cover = ImageUrls.getPaperPageUrl(issueInfo, completedCount + 1);
                                                Future coverFuture = GlideHelper.getContextRequestManager(AppEnvironment.appContext).load(cover)
                                                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                                                try {
                                                    File cacheFile = (File) coverFuture.get();
                                                    LogUtils.logDebugMessage("paper cover cache path = " + cacheFile.getPath());
                                                } catch (InterruptedException | ExecutionException e) {
                                                    e.printStackTrace();
                                                }


                                                reportCompleted();
                                            } catch (JSONException | IOException e) {
                                                e.printStackTrace();
                                                reportCompleted();
                                            }
                                        }
                                    });
                                    downLoadImageThread.start();
                                } else {
                                    // A null or non-successful response is counted without caching
                                    // anything.
                                    reportCompleted();
                                }
                            }
                        });

            }
        }
    }
}
