/*
 * Shows the article behind one voice item passed in the launch bundle and keeps its play button,
 * seek bar and time labels in step with the shared voice player service. handleIntentExtras stores
 * the model, and initView fills the views only when that model is already set. initView then
 * fetches the article link over Retrofit, loads it into the web view, fills the issue cover block
 * and registers the activity as a VoiceListener. The listener callbacks update the UI from player
 * events. onDestroy cancels the pending request and unregisters the listener.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.ArticleLinkModel;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.jsbridge.BridgeWebView;
import cn.com.teldadex.dz.presenter.service.voice.VoiceListener;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

/**
 * 语音文字解读界面
 */
public class BookVoiceTextActivity extends BaseActivity implements VoiceListener {

    /**
     * Bundle key under which the launching code puts the Parcelable BookanVoiceModel;
     * handleIntentExtras reads it back with the same key.
     */
    public static final String BOOKAN_VOICE_MODEL = "bookan_voice_model";
    LinearLayout backLayout;
    TextView toolbarTitleView;
    TextView paperTitleView;  //显示标题
    ImageView playButton;  //播放和暂停按钮
    SeekBar progressSeekBar;  //进度条
    TextView playTimeView;  //当前播放时间
    TextView totalTimeView;  //音频总时长
    TextView contentTextView;  //文章内容
    TextView sourceView;  //文章来源
    RelativeLayout issueLayout;  //期刊封面栏
    ImageView coverView;  //期刊封面
    TextView issueContentView;  //期刊名字
    TextView issueNameView;  //期刊期号
    BridgeWebView contentWebView;

    private BookanVoiceModel voiceModel;
    /**
     * Captured in doOnSubscribe so that onDestroy can cancel the article request if the activity
     * closes before the response arrives.
     */
    private Disposable articleDisposable;


    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.returnLy);
        toolbarTitleView = (TextView) findViewById(R.id.toolbarTitleTv);
        paperTitleView = (TextView) findViewById(R.id.paper_reader_title);
        playButton = (ImageView) findViewById(R.id.iv_bookan_voice_playbtn);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_voice_text);
        playTimeView = (TextView) findViewById(R.id.tv_voice_play_time);
        totalTimeView = (TextView) findViewById(R.id.tv_voice_play_totaltime);
        contentTextView = (TextView) findViewById(R.id.tv_bookan_voice_text);
        sourceView = (TextView) findViewById(R.id.tv_bookan_voice_from);
        issueLayout = (RelativeLayout) findViewById(R.id.item_issue_rl);
        coverView = (ImageView) findViewById(R.id.item_year_cover);
        issueContentView = (TextView) findViewById(R.id.item_year_context);
        issueNameView = (TextView) findViewById(R.id.item_year_issuename);
        contentWebView = (BridgeWebView) findViewById(R.id.tv_bookan_voice_text_web);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Without a model only the back button is wired: the method returns before registering as
        // a listener and before setupPlayButton, so the play button gets no click handler.
        if (voiceModel == null) {
            return;
        }
        // Sets the starting icon from the service's overall playing state before any listener
        // callback arrives, so it may show pause while a different item is playing.
        if(VoiceServiceHolder.getService().isPlaying()) {
            playButton.setImageResource(R.drawable.btn_listener_pause);
        } else {
            playButton.setImageResource(R.drawable.btn_listener_play);
        }
        // Registered here and removed in onDestroy, so callbacks reach this screen only while it
        // exists.
        VoiceServiceHolder.getService().addListener(this);
        toolbarTitleView.setVisibility(View.GONE);
        if (voiceModel != null) {
            paperTitleView.setText(Html.fromHtml(voiceModel.getName()));
            // The duration is in seconds but the seek bar works in milliseconds, matching the
            // progress passed to onPublish; a 125 second item gives a maximum of 125000.
            progressSeekBar.setMax(voiceModel.getDuration() * 1000);
            totalTimeView.setText(StringUtils.formatDuration(voiceModel.getDuration()));
            //文章内容（文字）
            contentTextView.setVisibility(View.GONE);
            //文章内容（网页）
            RetrofitClient.getAltApiService().getArticleContent("resource/articleContentV2", 1, voiceModel.getArticleid())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // Kept so that onDestroy can dispose the subscription and stop
                            // handleData from touching views after destruction.
                            articleDisposable = disposable;
                        }
                    })
                    .subscribe(new ApiObserver<BaseResponse<ArticleLinkModel>>() {
                        @Override
                        protected void showError(String error) {
                            Toast.makeText(DzApplication.getInstance().getContext(), "文章获取失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void handleData(BaseResponse<ArticleLinkModel> articleLinkModelBaseResponse) {
                            // Only a link that passes the http URL check is loaded; any other
                            // value shows the same failure toast as a request error.
                            String link = articleLinkModelBaseResponse.data.getTextUrl();
                            if (StringUtils.isHttpUrl(link)) {
                                contentWebView.loadUrl(link);
                            } else {
                                Toast.makeText(DzApplication.getInstance().getContext(), "文章获取失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            //文章来源
            if (voiceModel.getIssueInfo() != null) {
                // Builds a line such as 本文选自《name》issue from the issue's resource name and issue
                // name.
                sourceView.setText("本文选自《" + voiceModel.getIssueInfo().getResourceName() + "》" + voiceModel.getIssueInfo().getIssueName());
                //期刊封面
                String coverUrl = ImageUrls.getCoverUrl(voiceModel.getIssueInfo());
                ImageLoader.getInstance().displayImage(this, coverView, coverUrl, R.drawable.temp, R.drawable.temp, 0);
                //期刊名字
                issueContentView.setText(voiceModel.getIssueInfo().getResourceName());
                //期刊期号
                issueNameView.setText(voiceModel.getIssueInfo().getIssueName());
                //点击跳转
                issueLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With zero or negative remaining days, the expiry notice is shown and
                        // nothing else happens, so playback keeps running.
                        if (AppSettings.getRemainingDays() <= 0) {
                            AppSettings.showExpiresNotice(BookVoiceTextActivity.this);
                            return;
                        }
                        // Playback stops before any reader opens, whichever reader the branches
                        // below choose.
                        VoiceServiceHolder.getService().stopPlayback();
                        // Picks a reader by resource type: type 5 opens the voice reader, type 2
                        // the paper reader, and any other type goes to the EPUB or magazine
                        // readers below.
                        if (voiceModel.getIssueInfo().getResourceType() == 5) {
                            //看书的语音
                            gotoClass(VoiceReadActivity.class, VoiceReadActivity.buildBundle(voiceModel.getIssueInfo()));
                        } else if (voiceModel.getIssueInfo().getResourceType() == 2) {
                            //点击进入报纸阅览
                            gotoClass(PaperReadActivity.class, PaperReadActivity.buildBundle(voiceModel.getIssueInfo()));
                        } else {
                            // The EPUB reader needs both HTML content for the issue and a network
                            // connection; if either is missing it falls back to the magazine
                            // readers.
                            if (ImageUrls.hasHtml(voiceModel.getIssueInfo()) && NetworkUtils.isNetworkAvailable(BookVoiceTextActivity.this)) {
                                gotoClass(EpubReadActivity.class, EpubReadActivity.buildBundle(voiceModel.getIssueInfo()));
                            } else {
                                // The landscape magazine reader opens only when the device is
                                // currently in landscape and the landscape-reader setting is on;
                                // the return stops the portrait reader from also opening.
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppSettings.isReaderLandscape()) {
                                    gotoClass(MagazineReadLActivity.class, MagazineReadLActivity.buildBundle(voiceModel.getIssueInfo()));
                                    return;
                                }
                                gotoClass(MagazineReadActivity.class, MagazineReadActivity.buildBundle(voiceModel.getIssueInfo()));
                            }
                        }
                    }
                });
            }
        }
        setupPlayButton();
    }

    /**
     * 播放按钮点击：当前音频已在播放器中则切换播放状态，否则播放当前音频
     */
    private void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares this screen's model with the service's current model: if they match,
                // playback toggles between play and pause; otherwise the service plays from this
                // model's position in its list.
                if (voiceModel.equals(VoiceServiceHolder.getService().getCurrentModel())) {
                    //当前音频即播放器中的音频
                    VoiceServiceHolder.getService().togglePlayPause();
                } else {
                    // The index comes from the service's own list lookup, so what plays depends on
                    // where that list holds this model.
                    VoiceServiceHolder.getService().playAt(VoiceServiceHolder.getService().indexOfModel(voiceModel));
                }
            }
        });
    }

    /**
     * 判断当前音频是否为播放器中的音频
     */
    private boolean isCurrentVoicePlaying() {
        // Tests only whether this model is the player's current item, not whether audio is
        // running, so it also returns true while paused.
        if (voiceModel.equals(VoiceServiceHolder.getService().getCurrentModel())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void handleIntentExtras(Bundle bundle) {
        voiceModel = bundle.getParcelable(BOOKAN_VOICE_MODEL);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_voice_text;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected BaseActivity.TransitionType getTransitionType() {
        return BaseActivity.TransitionType.LEFT;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    public void onMusicListUpdate() {

    }

    @Override
    public void onTimer(long remain) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onChange(BookanVoiceModel voice) {
        // Shows a spinning loading icon when the player switches item; it stays until
        // onPlayerStart, onPlayerPause or onCompletion clears the animation.
        playButton.setImageResource(R.drawable.loading_cir);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_round);
        playButton.startAnimation(animation);
    }

    @Override
    public void onCompletion() {
        playButton.clearAnimation();
        playButton.setImageResource(R.drawable.btn_listener_play);
        // After the item finishes, the icon resets to play and the service is told to stop
        // playback.
        VoiceServiceHolder.getService().stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no request was ever subscribed, as when initView returned early for a missing
        // model.
        if (articleDisposable != null) {
            articleDisposable.dispose();
        }
        VoiceServiceHolder.getService().removeListener(this);
    }

    @Override
    public void onPlayerPause() {
        playButton.clearAnimation();
        // Both branches end with the play icon, so pausing any item resets this button.
        if (!isCurrentVoicePlaying()) {
            playButton.setImageResource(R.drawable.btn_listener_play);
            return;
        }
        playButton.setImageResource(R.drawable.btn_listener_play);
    }

    @Override
    public void onPlayerStart() {
        playButton.clearAnimation();
        // The pause icon appears only when the started item is this screen's model; if another
        // item starts, the button shows play.
        if (!isCurrentVoicePlaying()) {
            playButton.setImageResource(R.drawable.btn_listener_play);
            return;
        }
        playButton.setImageResource(R.drawable.btn_listener_pause);
    }

    @Override
    public void onPublish(int progress) {
        // While another item plays, the seek bar goes back to zero and the icon to play, but the
        // play-time label keeps its last value.
        if (!isCurrentVoicePlaying()) {
            progressSeekBar.setProgress(0);
            playButton.setImageResource(R.drawable.btn_listener_play);
            return;
        }
        progressSeekBar.setProgress(progress);
        // Progress arrives in milliseconds and is shown in whole seconds; 65400 becomes 65 before
        // formatting.
        playTimeView.setText(StringUtils.formatDuration(progress / 1000));
    }
}
