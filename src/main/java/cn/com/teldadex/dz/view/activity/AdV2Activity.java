/*
 * Shows a full-screen opening ad of image pages with optional audio, then opens MainActivity.
 * onCreate reads the ad model and scan issue from the intent and goes straight to MainActivity if
 * there are no pages. Otherwise it queues every page and media link for download into adDir,
 * reusing files already there. When the last file is done, the handler builds the ViewPager. Each
 * page then runs a countdown whose end moves to the next page, and each page change picks and
 * plays that page's audio. Leaving is deferred to onResume while the screen is not in the
 * foreground.
 */
package cn.com.teldadex.dz.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.ADV2;
import cn.com.teldadex.dz.model.ADV2Media;
import cn.com.teldadex.dz.model.ADV2Page;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.download.DownloadPresenter;
import cn.com.teldadex.dz.presenter.download.ProgressResponseBody;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开屏广告
 */
public class AdV2Activity extends BaseActivity {

    ViewPager viewPager;
    TextView jumpView;
    PageAdapter pageAdapter;
    private ADV2 adData;//从广告中获取的数据模型。

    private CountDownTimer countDownTimer;


    private MediaPlayer mediaPlayer;
    private LoadingDialog loadingDialog;
    /**
     * Every non-blank page link followed by every non-blank media link; its size is the total that
     * onAdFileReady waits for.
     */
    List<String> urls = new ArrayList<>();
    private String adDir;   //广告存放的文件夹路径
    private IssueInfo issueInfo; //扫一扫的期刊信息
    private boolean hasDefaultMedia; //是否有默认音频媒体
    /**
     * Index of the shown page, shared by the countdown, the page listener and the handler; it can
     * move past the last page, which ends the ad.
     */
    private int currentIndex = 0;

    /**
     * resumed mirrors onResume and onPause; pendingFinish records a request to leave made while
     * paused, so that onResume can carry it out.
     */
    private boolean resumed;
    private boolean pendingFinish;

    private ArrayList<ADV2Page> pages = new ArrayList<>();
    private ArrayList<ADV2Media> medias = new ArrayList<>();
    ADV2Media currentMedia = null;//当前正在播放的音频媒体
    private int downloadIndex = 0; //已完成（下载完成、失败或已缓存）的文件数量
    private String TAG = AdV2Activity.class.getSimpleName();


    // 播放的次数
    private HashMap<ADV2Media, Integer> playCounts = new HashMap<>();

    /**
     * Routes download completion (0), countdown end (1) and skip clicks (2) through one handler.
     * For 1, onFinish has already advanced currentIndex. Past the last page the ad ends; otherwise
     * the jump to that page fires onPageSelected, which updates skip and audio, before the new
     * countdown starts.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0: // 广告下载完成
                    showLoading(false);
                    initAdapter();
                    break;
                case 1: // 轮播广告
                    if(currentIndex >= pages.size()){
                        gotoMainAndFinish();
                    } else {
                        viewPager.setCurrentItem(currentIndex, false);
                        startCountDown(currentIndex);
                    }
                    break;
                case 2: // 点击了跳过
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                    }
                    gotoMainAndFinish();
                    break;
            }

            return false;
        }
    });

    public AdV2Activity(){
        // Built at construction, before onCreate, from the storage dir, a fixed subfolder and the
        // instance name; it always ends in a separator so file names can be appended directly.
        adDir = AppEnvironment.getStorageDir() + "/.bookandz/ad" + File.separator + AppSettings.getInstanceName() + File.separator;
    }

    /**
     * 预加载广告
     */
    private void preloadAds(ArrayList<ADV2Page> pages, ArrayList<ADV2Media> medias){
        if(pages != null && pages.size() > 0){
            for(ADV2Page page: pages){
                if(!StringUtils.isBlank(page.getLink())){
                    urls.add(page.getLink());
                }
            }

            for(ADV2Media media: medias){
                if(!StringUtils.isBlank(media.getLink())){
                    urls.add(media.getLink());
                }
            }
            for(int i = 0; i < urls.size(); i++){
                // Files are cached by the last path segment only, so a link ending in /img/p1.jpg
                // is stored as adDir + p1.jpg, and two links with the same last segment share one
                // file.
                String lastName = urls.get(i).substring(urls.get(i).lastIndexOf('/') + 1);
                final File file = new File(adDir + lastName);
                if(!file.exists()){
                    new DownloadPresenter(urls.get(i), file, new ProgressResponseBody.ProgressListener() {
                        @Override
                        public void onProgress(long progress, boolean done) {
                            // Each finished file is counted; the last one to finish sends message 0.
                            if(done){
                                onAdFileReady();
                            }
                        }
                        @Override
                        public void onContentLength(long contentLength) {

                        }

                        @Override
                        public void onError(Exception exp) {
                            // The partial file is removed so a later launch downloads it again,
                            // and the failure still counts toward the total so loading can end.
                            file.delete();
                            onAdFileReady();
                        }
                    }).start(0L);
                } else {
                    // An already cached file counts as finished without waiting.
                    onAdFileReady();
                }
            }
        }
    }


    /**
     * synchronized so the increment and the comparison can't interleave between callers. Because
     * the test is equality, message 0 is sent once, by whichever file finishes last. With three
     * links of which two are cached, the loop brings the count to 2 and the finished download
     * makes it 3.
     */
    private synchronized void onAdFileReady(){
        downloadIndex++;
        if(downloadIndex == urls.size()){
            handler.sendEmptyMessage(0);
        }
    }


    private void showSkipButton() {
        jumpView = findViewById(R.id.item_ad_jump);
        int duration = pages.get(currentIndex).getDuration();
        // A duration of 0 shows just 跳过; otherwise the seconds are shown, e.g. 5 gives 5秒后跳过.
        jumpView.setText(duration == 0 ? "跳过" : (duration + "秒后跳过"));

        SpannableStringBuilder style = new SpannableStringBuilder(jumpView.getText().toString());
        // Colours the last two characters yellow: for 5秒后跳过 (length 5) the span covers 3 to 5,
        // which is 跳过.
        style.setSpan(new ForegroundColorSpan(Color.YELLOW), jumpView.getText().toString().trim().length()-2, jumpView.getText().toString().trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        jumpView.setText(style);

        // Checked on each call, against the page at currentIndex; a modal page hides skip, so
        // only its countdown moves past it.
        if(pages.get(currentIndex) != null && "1".equals(pages.get(currentIndex).getModal())){
            jumpView.setVisibility(View.GONE);
        } else {
            jumpView.setVisibility(View.VISIBLE);
        }
        // Clicks go through the handler, so a skip cancels the running countdown before leaving.
        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });
    }


    /**
     * 播放音频正文
     *
     * @param path 文件路径
     */
    private void playAudio(String path) {

        if (StringUtils.isBlank(path)) return;

        if (mediaPlayer != null) {
            // With exactly one media the same track serves every page, so a track already playing
            // is left running instead of restarting on each page change.
            if(medias.size() == 1){  // 如果是一个背景音乐，不需要重复加载
                if(mediaPlayer.isPlaying()){
                    return;
                }
            }
            // reset returns a used player to idle so that setDataSource can be called again.
            mediaPlayer.reset();        //调用此方法来重置一个MediaPlayer对象，使其转换为闲置状态

        } else {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setDataSource(path);            //设置要播放的文件
            // prepare is synchronous, so the file is read before start; an IOException is only
            // logged and nothing plays.
            mediaPlayer.prepare();                      //准备播放
            mediaPlayer.start();                        //开始播放
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放当前页对应的音频
     */
    private void playCurrentMedia(){
        if(medias.size() > 0){
            // The pageId 0 track wins over any page-specific match, even one found earlier in the
            // list. When nothing matches, currentMedia is cleared and nothing new plays.
            currentMedia = null;
            for(ADV2Media media: medias){  // 遇到默认背景音乐(pageId 为 0)时立即停止查找
                if(media.getPageId() == 0){
                    currentMedia = media;
                    hasDefaultMedia = true;
                    break;
                }
                if(media.getPageId() == pages.get(currentIndex).getPageId()){
                    currentMedia = media;
                }
            }

            if(currentMedia == null){  // 如果没有默认的背景音乐，并且没有查找到页面对应的音频，就不播放
                return;
            }
            // The count rises on every page selection that resolves to this media, even when
            // playAudio leaves a single running track alone.
            Integer playCount = playCounts.get(currentMedia);
            if(playCount == null){
                playCounts.put(currentMedia, 1);
            } else {
                playCount ++;
                playCounts.put(currentMedia, playCount);
            }

            String url =  currentMedia.getLink();
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            File file = new File(adDir + fileName);
            // Plays only a file already in adDir; the track is never streamed from its link.
            if(file.exists()){
                playAudio(file.getAbsolutePath());
            }
        }
    }


    /**
     * 初始化列表和音频
     */
    private void initAdapter() {
        pageAdapter = new PageAdapter(this, pages);
        viewPager.setAdapter(pageAdapter);

        // ViewPager does not call onPageSelected for the first page shown after setAdapter, so the
        // audio and countdown for page 0 are started here.
        helper.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCurrentMedia();
                startCountDown(currentIndex);  // 开始倒计时
            }
        }, 200L);   // 延迟200ms

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void handleIntentExtras(Bundle intentExtras) {

    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected int getLayoutResId() {
        // Applies the status bar style as a side effect each time the layout id is asked for.
        applyStatusBarStyle();
        return R.layout.activity_ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = findViewById(R.id.vp_viewpager);
        viewPager.setPageTransformer(true, new ScaleTransformer());

        loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
        loadingDialog.setMessage("资源加载中...");

        File adFdir = new File(adDir);
        // Created up front so that downloads have a directory to write into.
        if(!adFdir.exists()){
            adFdir.mkdirs();
        }


        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        adData = getIntent().getParcelableExtra("addatamodel");  // 广告数据
        issueInfo = getIntent().getParcelableExtra("scanIssue");
        // 没有广告或者广告没有页面时，跳过广告。
        if(adData == null ||  adData.getPages() == null || adData.getPages().size() == 0){
            gotoMainAndFinish();
            return;
        }

        pages.clear();
        medias.clear();

        pages.addAll(adData.getPages());
        medias.addAll(adData.getMedias());

        //显示跳过按钮
        showSkipButton();

        //显示LOADING动画
        showLoading(true);

        //预加载广告
        preloadAds(pages, medias);

        // 添加viewpage的页码监听，进行音频播放
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                showSkipButton();
                playCurrentMedia();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // This player carries the completion listener that repeats tracks; playAudio reuses this
        // object through reset while it exists.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                int playCount = 1;
                // A missing or zero count is treated as one completed play. playModel 0 repeats
                // forever; otherwise it is the total number of plays: with playModel 3 the counts
                // go 1, 2, 3, and the third completion stops, since 3 > 3 fails.
                if(playCounts.get(currentMedia) == null || playCounts.get(currentMedia) == 0){
                    playCount = 1;
                } else {
                    playCount = playCounts.get(currentMedia);
                }
                // 如果是一直播放,或者小于志置的播放次数，就继续播放
                if(currentMedia != null && (currentMedia.getPlayModel() == 0 || currentMedia.getPlayModel() > playCount)){
                    String url =  currentMedia.getLink();
                    String fileName = url.substring(url.lastIndexOf('/') + 1);
                    File file = new File(adDir + fileName);
                    if(file.exists()){
                        // The count is raised before replaying, and only when the cached file
                        // exists.
                        playCounts.put(currentMedia, playCount + 1);
                        playAudio(file.getAbsolutePath());
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected View getTargetView() {
        return null;
    }


    /**
     * Holds the same list object as the activity's pages. It shows each page's image from adDir,
     * found by the same last-segment rule preloadAds uses, scaled to fit the screen.
     */
    private class PageAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<ADV2Page> pages;

        PageAdapter(Context context, List<ADV2Page> pages) {
            this.inflater = LayoutInflater.from(context);
            this.pages = pages;
        }

        @Override  //返回要滑动的VIew的个数
        public int getCount() {
            return pages.size();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override   //这个方法用来实例化页卡
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.item_ad, container, false);
            final ImageView imageView = view.findViewById(R.id.item_ad_iv);
            container.addView(view);


            String url =  pages.get(position).getLink();
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            final File file = new File(adDir + fileName);

            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .override(AppEnvironment.getScreenWidth(container.getContext()), AppEnvironment.getScreenHeight(container.getContext()));
            GlideHelper
                    .getContextRequestManager(AdV2Activity.this.getApplication())
                    .load(file).
                    apply(options)
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = pages.get(position).getJumpUrl();
                    if(!TextUtils.isEmpty(url)){
                        if (!url.contains("http")) {
                            url = "http://" + url;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                        releaseMediaPlayer();
                    }
                }
            });
            return view;
        }

        @Override   //移除一个页卡
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override   //判断是否由对象生成界面
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void showLoading(boolean show) {
        // Null-safe because onStop clears the dialog; after that, calls do nothing.
        if (loadingDialog == null)
            return;

        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    private void startCountDown(int index){
        // Only one timer runs at a time; the previous one is cancelled before a new page's
        // countdown starts.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        int duration = pages.get(index).getDuration();
        //如果没设置事件，那么就相当于无限时间
        if (duration == 0) {
            // A duration of 0 means no time limit and is replaced by 214748 seconds, which as
            // 214,748,000 ms still fits in an int.
            duration = 214748;
        }

        countDownTimer = new CountDownTimer(duration * 1000, 1000) {     // 倒计时查看广告,单位毫秒
            @Override
            public void onTick(long l) {
                // The int cast applies before the division, so 4,999 ms left shows as 4 seconds.
                int times = (int) l / 1000;
                setRemainingTime(times);
            }

            @Override
            public void onFinish() {
                // onFinish only advances the index; message 1 decides whether to show the next
                // page or end the ad.
                currentIndex ++;
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Within one page width of centre, a page scales to max(0.85, 1 − |position|) and fades with
     * it. At 0.1 the scale is 0.9 and alpha is 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67, while anything
     * 0.15 or more away sits at 0.85 and 0.5. Pages further off are hidden.
     */
    static class ScaleTransformer implements ViewPager.PageTransformer {
        private static float MIN_SCALE = 0.85f;
        private static float MIN_ALPHA = 0.5f;

        public void transformPage(View pageView, float position) {
            final float h = pageView.getHeight();
            final float w = pageView.getWidth();
            if (position < -1) { // [-Infinity,-1) 确保不被显示
                pageView.setAlpha(0);
                pageView.setTranslationX(0);
            } else if (position <= 1) { // [-1,1]
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position)); // 显示的量的大小 ，取值在 0.85 到 1 之间
                float vMargin = h * (1 - scaleFactor) / 2; // 根据显示效果图计算的数值
                float hMargin = w * (1 - scaleFactor) / 2;
                if (position < 0) {
                    // Shifts the page toward the centre by the horizontal margin less half the
                    // vertical one; for a 1000×2000 page at scale 0.9 that gives 50 − 100 / 2 = 0.
                    pageView.setTranslationX(hMargin - vMargin / 2); // 消除 item 的 x 轴偏移量。
                } else {
                    pageView.setTranslationX(-hMargin + vMargin / 2);
                }
                pageView.setScaleX(scaleFactor);
                pageView.setScaleY(scaleFactor);
                pageView.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else {// (1,+Infinity] 确保不被显示
                pageView.setAlpha(0);
                pageView.setTranslationX(0);
            }
        }
    }

    /**
     * Stops and releases only a player that is playing, then nulls the field so playAudio builds a
     * new one. A player that is not playing is left as it is, and a null field is first replaced
     * by a fresh player.
     */
    private void releaseMediaPlayer(){
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (pendingFinish)
            gotoMainAndFinish();
    }

    @Override
    protected void onStop() {
        // Stopping audio and the dialog here also covers leaving for a jump URL; LoadingDialog's
        // static instance is cleared too, after which showLoading does nothing.
        releaseMediaPlayer();
        showLoading(false);
        loadingDialog = null;
        LoadingDialog.instance = null;
        super.onStop();
    }

    private void gotoMainAndFinish() {
        // Navigates only while resumed: a countdown or skip that ends while the screen is hidden,
        // for example after opening a jump URL, waits for onResume.
        if (resumed) {
            gotoClass(MainActivity.class, MainActivity.buildBundle(issueInfo));
            finish();
        } else {
            pendingFinish = true;
        }
    }
    /**
     * Same yellow 跳过 span as showSkipButton, for a countdown like 10秒后跳过 (length 6, span 4 to 6).
     */
    public void setRemainingTime(int time){
        jumpView.setText(time + "秒后跳过");
        SpannableStringBuilder style = new SpannableStringBuilder(jumpView.getText().toString());
        style.setSpan(new ForegroundColorSpan(Color.YELLOW), jumpView.getText().toString().trim().length()-2, jumpView.getText().toString().trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        jumpView.setText(style);
    }
}
