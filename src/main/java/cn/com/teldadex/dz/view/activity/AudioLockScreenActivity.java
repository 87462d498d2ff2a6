/*
 * Shows the audio issue that is playing on top of the lock screen and forwards button presses to
 * the shared AudioService. The issue from the launch extras gives way to the service's playing
 * issue when there is one. The activity registers itself as a PlayerListener so that the play
 * icon, title and cover follow the player, and unregisters in onDestroy. Every button fetches the
 * service from AudioServiceHolder again and does nothing while there is none.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.service.AudioServiceHolder;
import cn.com.teldadex.dz.presenter.service.audio.AudioService;
import cn.com.teldadex.dz.presenter.service.audio.PlayerListener;
import cn.com.teldadex.dz.view.image.ImageLoader;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

/**
 * Lock-screen player of the audio issue that AudioService plays, opened by LockService (lock type
 * 1): cover, title, play/pause, previous and next. A horizontal swipe closes it.
 */
public class AudioLockScreenActivity extends BaseActivity implements PlayerListener {
    ImageView mBgIv;
    CardView mIssueBgCv;
    ImageView mIssueBgIv;
    TextView mIssueTitle;
    RainbowTextView unLockTv;
    ImageView mPlayBtn;
    ImageView mPreBtn;
    ImageView mNextBtn;

    /**
     * The issue on display: first the lock_issue extra, then the service's playing issue, then
     * each issue passed to onChange.
     */
    private IssueInfo issue;

    @Override
    protected void handleIntentExtras(Bundle intentExtras) {
        if (intentExtras != null) {
            // May stay null when the extra is missing; showIssue then only sets the play button.
            issue = intentExtras.getParcelable("lock_issue");
        }
    }

    @Override
    protected int getLayoutResId() {
        // Lets the window show over the keyguard and dismiss a keyguard that is not secure.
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
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void initView() {
        mBgIv = findViewById(R.id.tts_lock_bg);
        mIssueBgCv = findViewById(R.id.fl_year_cover);
        mIssueBgIv = findViewById(R.id.iv_tts_lock_img);
        mIssueTitle = findViewById(R.id.item_reader_bottom_listener_title);
        unLockTv = findViewById(R.id.rtv_tts_lock_unlock);
        mPlayBtn = findViewById(R.id.iv_listener_play);
        mPreBtn = findViewById(R.id.iv_listener_pre);
        mNextBtn = findViewById(R.id.iv_listener_next);

        // Slidr finishes the activity on a horizontal swipe, either a fling past the 2400 velocity
        // threshold or a drag past a quarter of the width; the black scrim fades from 0.7 alpha to
        // none as the page moves.
        Slidr.attach(this, new SlidrConfig.Builder()
                .position(SlidrPosition.HORIZONTAL)
                .sensitivity(1f)
                .scrimColor(Color.BLACK)
                .scrimStartAlpha(0.7f)
                .scrimEndAlpha(0f)
                .velocityThreshold(2400f)
                .distanceThreshold(0.25f)
                .build());

        AudioService service = AudioServiceHolder.getAudioService();
        if (service != null) {
            service.addListener(this);
            // Only a non-null playing issue replaces the extra, so with an idle service the
            // extra's issue still shows.
            if (service.getPlayingIssue() != null) {
                issue = service.getPlayingIssue();
            }
        }
        // Runs even without a service, which shows the play icon and the extra's title and cover.
        showIssue();

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is looked up again on each click, so a service that appeared or went
                // away after initView is used or skipped; with none the click is ignored.
                if (AudioServiceHolder.getAudioService() != null) {
                    AudioServiceHolder.getAudioService().togglePlayPause();
                }
            }
        });
        mPreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AudioServiceHolder.getAudioService() != null) {
                    AudioServiceHolder.getAudioService().playPrevious();
                }
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AudioServiceHolder.getAudioService() != null) {
                    AudioServiceHolder.getAudioService().playNext();
                }
            }
        });
    }

    private void showIssue() {
        AudioService service = AudioServiceHolder.getAudioService();
        // Pause icon while the service plays, play icon otherwise or when there is no service.
        mPlayBtn.setImageResource(service != null && service.isPlaying()
                ? R.drawable.btn_listener_pause : R.drawable.btn_listener_play);
        if (issue == null) {
            return;
        }
        mIssueTitle.setText(issue.getResourceName());
        // One cover URL feeds both the card image and the full-screen background; the card falls
        // back to the temp drawable, the background to white.
        String coverUrl = ImageUrls.getCoverUrl(issue);
        ImageLoader.getInstance().displayImage(this, mIssueBgIv, coverUrl, R.drawable.temp, R.drawable.temp, 0);
        // The ImageViewTarget hands the decoded Bitmap straight to the background view; a null
        // resource clears it.
        ImageLoader.getInstance().loadBitmap(this, coverUrl, R.color.white, R.color.white, new ImageViewTarget<Bitmap>(mBgIv) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                mBgIv.setImageBitmap(resource);
            }
        }, 0);
    }

    @Override
    public void onPlayerStart() {
        // Of the player callbacks only start, pause and track change touch the screen; progress,
        // buffering, list and timer events are ignored here.
        mPlayBtn.setImageResource(R.drawable.btn_listener_pause);
    }

    @Override
    public void onPlayerPause() {
        mPlayBtn.setImageResource(R.drawable.btn_listener_play);
    }

    @Override
    public void onPublish(int progress) {
    }

    @Override
    public void onChange(IssueInfo issueInfo) {
        // On a track change the new issue replaces the shown one and the title, cover and icon are
        // drawn again.
        issue = issueInfo;
        showIssue();
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onMusicListUpdate() {
    }

    @Override
    public void onTimer(long ms) {
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the service holds no reference to the destroyed activity.
        if (AudioServiceHolder.getAudioService() != null) {
            AudioServiceHolder.getAudioService().removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
