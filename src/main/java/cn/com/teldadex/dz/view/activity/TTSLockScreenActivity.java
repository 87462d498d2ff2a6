/*
 * Shows a text-to-speech playback panel that is flagged to appear over the lock screen. When the
 * intent carries an issue, its cover URL feeds the cover view and the background view, and a
 * Palette of that cover picks the text colors. Binding to TTSService gives the play, previous and
 * next buttons their target and fills the title and content text. A sticky EventBus subscription
 * refreshes those texts whenever a VoiceOption is posted. The play icon is re-read from the
 * service's paused state on connect, after every button press and on resume.
 */
package cn.com.teldadex.dz.view.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.VoiceConstants;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.service.TTSService;
import cn.com.teldadex.app.utils.LogUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import cn.com.teldadex.dz.view.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TTSLockScreenActivity extends BaseActivity{

    ImageView bgImage;

    ImageView coverImage;

    TextView contentText;

    TextView titleText;

    RainbowTextView unlockText;

    ImageView playButton;

    ImageView prevButton;

    ImageView nextButton;

    /**
     * Both stay null until onServiceConnected runs, and every handler checks ttsService first, so
     * taps made before the bind completes do nothing.
     */
    private TTSService.TTSBinder binder;
    private TTSService ttsService;

    private IssueInfo issue;

    /**
     * Bind callback that pulls the service's current state so the screen matches playback that may
     * already be running.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (TTSService.TTSBinder) service;
            ttsService = binder.getService();
            if (ttsService != null){
                // Icon mapping used throughout: btn_listener_play while the service reports not
                // paused, and btn_listener_pause while it is paused; the click handlers and
                // onResume repeat it.
                if (!ttsService.isPaused()){
                    playButton.setImageResource(R.drawable.btn_listener_play);
                }else {
                    playButton.setImageResource(R.drawable.btn_listener_pause);
                }
                contentText.setText(ttsService.getTtsText());
                titleText.setText(ttsService.getTtsTitle());
            }
        }

        // Fields are left unchanged on disconnect, so binder and ttsService keep their last
        // values.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        // Window flags are added each time the layout id is requested, letting the activity show
        // over the keyguard and ask a non-secure keyguard to dismiss.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        applyStatusBarStyle();
        return R.layout.activity_ttslock;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void handleIntentExtras(Bundle intentExtras) {
        // Reads getIntent() instead of the passed bundle; onNewIntent swaps that intent through
        // setIntent.
        Intent intent = getIntent();
        if (intent != null){
            // Null when the extra is absent, in which case initView skips the cover, background,
            // colors and issue title.
            issue = intent.getParcelableExtra("lock_issue");
        }
    }

    @Override
    protected void initView() {
        bgImage = (ImageView) findViewById(R.id.tts_lock_bg);
        coverImage = (ImageView) findViewById(R.id.iv_tts_lock_img);
        contentText = (TextView) findViewById(R.id.tv_tts_lock_content);
        titleText = (TextView) findViewById(R.id.item_reader_bottom_listener_title);
        unlockText = (RainbowTextView) findViewById(R.id.rtv_tts_lock_unlock);
        playButton = (ImageView) findViewById(R.id.iv_listener_play);
        prevButton = (ImageView) findViewById(R.id.iv_listener_pre);
        nextButton = (ImageView) findViewById(R.id.iv_listener_next);
        // Binding is asynchronous and BIND_AUTO_CREATE creates the service if needed; this binding
        // is released in onDestroy.
        bindService(new Intent(this, TTSService.class),serviceConnection , Service.BIND_AUTO_CREATE);
        // Horizontal drag-to-close, with a black scrim fading from 0.7 to 0 alpha as the page
        // moves; the distance threshold is a quarter of the width and the velocity threshold is
        // 2400.
        Slidr.attach(this, new SlidrConfig.Builder()
                .position(SlidrPosition.HORIZONTAL)
                .sensitivity(1f)
                .scrimColor(Color.BLACK)
                .scrimStartAlpha(0.7f)
                .scrimEndAlpha(0f)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .build());
        if (issue != null){

            // One cover URL is loaded three times: into the cover view with the temp placeholder,
            // into the background view, and as a raw bitmap for color extraction.
            String coverUrl = ImageUrls.getCoverUrl(issue);
            ImageLoader.getInstance().displayImage(this, coverImage, coverUrl, R.drawable.temp, R.drawable.temp, 0);

            ImageLoader.getInstance().loadBitmap(this, coverUrl, R.color.white, R.color.white, new ImageViewTarget<Bitmap>(bgImage) {
                @Override
                protected void setResource(@Nullable Bitmap resource) {
                    bgImage.setImageBitmap(resource);
                }
            }, 0);

            Glide.with(this).asBitmap().load(coverUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Palette runs asynchronously and calls back with the result, so the text
                    // colors change after the cover bitmap arrives.
                    Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                            // If there is no vibrant swatch, the light muted color is used, and
                            // black is used when that swatch is also missing.
                            if (vibrantSwatch != null) {
                                contentText.setTextColor(vibrantSwatch.getRgb());
                                titleText.setTextColor(vibrantSwatch.getRgb());
                            } else {
                                int color = palette.getLightMutedColor(Color.BLACK);
                                contentText.setTextColor(color);
                                titleText.setTextColor(color);
                            }
                        }
                    });
                }
            });

            // Provisional title from the issue; the service title replaces it once the bind
            // completes or an event arrives.
            titleText.setText(issue.getResourceName());
        }


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After toggling, the icon is re-read from the service rather than flipped
                // locally, so it follows whatever state playPause left.
                if (ttsService != null){
                    ttsService.playPause();
                    if (ttsService != null){
                        if (!ttsService.isPaused()){
                            playButton.setImageResource(R.drawable.btn_listener_play);
                        }else {
                            playButton.setImageResource(R.drawable.btn_listener_pause);
                        }
                    }
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsService != null){
                    // Skipping to another item can change the paused state, so the icon is
                    // refreshed in the same way as for play.
                    ttsService.playPrevious();
                    if (ttsService != null){
                        if (!ttsService.isPaused()){
                            playButton.setImageResource(R.drawable.btn_listener_play);
                        }else {
                            playButton.setImageResource(R.drawable.btn_listener_pause);
                        }
                    }
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsService != null){
                    ttsService.playNext();
                    if (ttsService != null){
                        if (!ttsService.isPaused()){
                            playButton.setImageResource(R.drawable.btn_listener_play);
                        }else {
                            playButton.setImageResource(R.drawable.btn_listener_pause);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in initView; the EventBus subscriber is removed after
        // super.onDestroy().
        unbindService(serviceConnection);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so the last posted VoiceOption is delivered as soon as this activity registers. If
     * that happens before the service connects, onServiceConnected fills the texts instead.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final VoiceConstants.VoiceOption option) {
        // The option payload itself is not read; both texts always come from the service.
        if (ttsService != null){
            LogUtils.logInfo("tts_text lock: " + ttsService.getTtsText());
            contentText.setText(ttsService.getTtsText());
            titleText.setText(ttsService.getTtsTitle());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls see it; nothing here reloads the issue
        // or the views.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Playback may have changed while the activity was hidden, so the icon is synced again on
        // return.
        if (ttsService != null){
            if (!ttsService.isPaused()){
                playButton.setImageResource(R.drawable.btn_listener_play);
            }else {
                playButton.setImageResource(R.drawable.btn_listener_pause);
            }
        }
    }

}
