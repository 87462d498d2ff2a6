/*
 * Shows the voice playback service's current track on top of the lock screen, with a cover card, a
 * blurred background image, a title, and play, previous and next controls. initView finds the
 * views, reads the current model from the service, registers this activity as a listener and then
 * fills the views; onDestroy unregisters it. Service callbacks drive the play button: onChange
 * swaps in a spinning loading icon, and onPlayerStart and onPlayerPause clear it and show pause or
 * play. The Slidr attachment lets a horizontal swipe slide the screen away.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import cn.com.teldadex.app.utils.BitmapBlurUtils;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.dz.presenter.service.voice.VoiceListener;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.app.utils.DrawableUtil;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Consumer;
import cn.com.teldadex.dz.view.image.ImageLoader;

public class VoiceLockScreenActivity extends BaseActivity implements VoiceListener {
    ImageView backgroundView;
    CardView coverCard;
    ImageView coverImage;
    TextView titleText;
    RainbowTextView unlockText;
    ImageView playButton;
    ImageView prevButton;
    ImageView nextButton;

    int[] gradientColors = new int[]{0xFFFFFF, 0x888888};
    private BookanVoiceModel voiceModel;

    /**
     * Turns the drawable into a bitmap first because the blur helper works on bitmaps; the
     * load-failure path receives a drawable, not a bitmap.
     */
    private Bitmap createBlurredBitmap(Drawable drawable) {
        return BitmapBlurUtils.blur(
                DrawableUtil.toBitmap(drawable),
                40,
                true);
    }

    private void updateViews() {

        // View positions are only known after a layout pass, so placing the cover card waits for
        // the first global layout.
        unlockText.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // center the cover card vertically above the unlock text
                        int top = unlockText.getTop();
                        int allHeight = coverCard.getHeight();
                        AppEnvironment.getScreenHeight(VoiceLockScreenActivity.this);
                        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) coverCard.getLayoutParams();
                        // Splits the free space above the unlock text evenly: with unlock text at
                        // top 1200 and a card 600 tall, the margin is 300, so the card spans 300
                        // to 900 with 300 left on each side.
                        llp.topMargin = (top - allHeight) / 2;
                        coverCard.setLayoutParams(llp);
                        // Removed after the first run because setLayoutParams requests another
                        // layout, and a listener left in place would fire again on every later
                        // pass.
                        unlockText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

        // With no current model the title and play icon keep their layout defaults; only the card
        // placement above still runs.
        if (voiceModel != null) {
            // Both the cover and the background load the bundled audio_cover drawable, not art
            // taken from voiceModel.
            ImageLoader.getInstance().displayImage(this, coverImage, R.drawable.audio_cover, R.drawable.temp, R.drawable.temp, 0);
            // The background gets a blurred copy of the cover art. setResource blurs the loaded
            // bitmap before showing it.
            ImageLoader.getInstance().loadBitmap(this, R.drawable.audio_cover, R.color.white, R.color.white, new ImageViewTarget<Bitmap>(backgroundView) {
                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {

                    // Observable.just takes an already computed value, so the blur runs here on
                    // the calling thread; the schedulers only affect where the result is
                    // delivered.
                    Observable.just(VoiceLockScreenActivity.this.createBlurredBitmap(drawable))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {
                                    backgroundView.setImageBitmap(bitmap);
                                }
                            });
                }

                @Override
                protected void setResource(@Nullable Bitmap bitmap) {
                    // A null bitmap clears the background; anything else is blurred before it is
                    // shown.
                    backgroundView.setImageBitmap(bitmap == null ? null : BitmapBlurUtils.blur(bitmap, 40, false));
                }
            }, 0);
            titleText.setText(voiceModel.getName());
            // Picks the initial icon from the service state at this moment; later changes arrive
            // through onPlayerStart and onPlayerPause.
            if (VoiceServiceHolder.getService().isPlaying()) {
                playButton.setImageResource(R.drawable.btn_listener_pause);
            } else {
                playButton.setImageResource(R.drawable.btn_listener_play);
            }
        }
    }

    @Override
    protected void handleIntentExtras(Bundle intentExtras) {

    }

    @Override
    protected int getLayoutResId() {
        // The window flags are set as a side effect of supplying the layout, letting the screen
        // appear over the keyguard and dismiss a keyguard that needs no credentials.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        applyStatusBarStyle();
        return R.layout.activity_audiolock;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void initView() {
        backgroundView = findViewById(R.id.tts_lock_bg);
        coverCard = findViewById(R.id.fl_year_cover);
        coverImage = findViewById(R.id.iv_tts_lock_img);
        titleText = findViewById(R.id.item_reader_bottom_listener_title);
        unlockText = findViewById(R.id.rtv_tts_lock_unlock);
        playButton = findViewById(R.id.iv_listener_play);
        prevButton = findViewById(R.id.iv_listener_pre);
        nextButton = findViewById(R.id.iv_listener_next);

        // Read before updateViews, which skips its model-dependent part when this is null.
        voiceModel = VoiceServiceHolder.getService().getCurrentModel();
        // Paired with removeListener in onDestroy so service callbacks stop reaching this activity
        // once it is destroyed.
        VoiceServiceHolder.getService().addListener(this);

        // A sideways drag slides the activity away, finishing it past a quarter of the width or
        // above a fling velocity of 2400, while a black scrim fades from 0.7 alpha to none.
        Slidr.attach(this, new SlidrConfig.Builder()
                .position(SlidrPosition.HORIZONTAL)
                .sensitivity(1f)
                .scrimColor(Color.BLACK)
                .scrimStartAlpha(0.7f)
                .scrimEndAlpha(0f)
                .velocityThreshold(2400f)
                .distanceThreshold(0.25f)
                .build());

        // Must follow the view lookups and the model read above, since updateViews dereferences
        // those fields.
        updateViews();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceServiceHolder.getService().togglePlayPause();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceServiceHolder.getService().playPrevious();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceServiceHolder.getService().playNext(1);
            }
        });

    }

    @Override
    public void onPublish(int progress) {

    }

    @Override
    public void onChange(BookanVoiceModel voiceModel) {
        // Replaces the model read in initView; the title updates at once, and a null model would
        // fail on getName.
        this.voiceModel = voiceModel;
        titleText.setText(voiceModel.getName());
        // The spinning loading icon stays until the service reports start or pause, and those
        // handlers clear the animation before setting the real icon.
        playButton.setImageResource(R.drawable.loading_cir);
        Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_round);
        playButton.startAnimation(operatingAnim);
    }

    @Override
    public void onPlayerPause() {
        // Clearing first stops the loading rotation; otherwise the play icon would keep spinning.
        playButton.clearAnimation();
        playButton.setImageResource(R.drawable.btn_listener_play);
    }

    @Override
    public void onPlayerStart() {
        playButton.clearAnimation();
        playButton.setImageResource(R.drawable.btn_listener_pause);
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onCompletion() {
        // Advances to the next track when one finishes, so playback goes on while this screen is
        // shown.
        VoiceServiceHolder.getService().playNext();
    }

    @Override
    public void onTimer(long remain) {

    }

    @Override
    public void onMusicListUpdate() {

    }

    // 移除语音播放监听
    @Override
    protected void onDestroy() {
        VoiceServiceHolder.getService().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch rather than
        // the one that created the activity.
        setIntent(intent);
    }
}
