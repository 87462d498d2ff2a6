/*
 * Drives the audio player screen end to end under Robolectric. Each test brings the app to its
 * home screen, opens VoiceReadActivity on one audio issue, and then checks the AudioService it
 * binds. The checks go through taps on the screen and its popups, system broadcasts, and the
 * callback the service set on its media session. launchHome must run before startPlayer
 * (openPlayer does both), because launchHome clears statics that an earlier test left behind. The
 * tests wait by running the main looper for fixed spans, through runUntil with NoActivity.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.ShelfSession;
import cn.com.teldadex.dz.application.ForegroundDetector;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.db.AudioPositionRecordUtil;
import cn.com.teldadex.dz.model.db.DBRecentRead;
import cn.com.teldadex.dz.presenter.service.AudioServiceHolder;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.audio.AudioService;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 20: a guest listens to an audio issue in VoiceReadActivity. */
@RunWith(RobolectricTestRunner.class)
public class VoiceReadActivityTest {

    /** The audio issue as the server lists it (resource 5001, seed.json). */
    static IssueInfo audioIssue() {
        // Only these fields are set, and the tests rebuild the issue on each call to compare it
        // with the toolbar title, the saved-position lookup and the download path, so every call
        // returns equal values.
        IssueInfo issue = new IssueInfo();
        issue.setResourceType(5);
        issue.setResourceId("5001");
        issue.setResourceName("党史故事");
        issue.setIssueId("500101");
        issue.setIssueName("第一集 开天辟地");
        issue.setShow(12);
        // The download test fetches the mp3 body from this URL and writes it to the issue's local
        // path.
        issue.setFile("http://cache.publisher.example/audio/500101.mp3");
        return issue;
    }

    /**
     * Starts the app to its home screen as a new process: the foreground detector that an earlier
     * test's application kept in its static (and so AppSettings.currentActivity) is set up afresh
     * on this test's application, and no player service of an earlier test is held.
     */
    static MainActivity launchHome(AppHost host) {
        // Clearing the singleton by reflection means init does not find the previous test's
        // detector and registers a new one on this test's application.
        ReflectionHelpers.setStaticField(ForegroundDetector.class, "instance", null);
        ForegroundDetector.init(RuntimeEnvironment.getApplication());
        // With both holders empty, the player binds a fresh service instead of reusing one held in
        // a static from an earlier test.
        AudioServiceHolder.setAudioService(null);
        VoiceServiceHolder.setService(null);
        host.launch(SplashActivity.class);
        // Gives the splash screen up to 30 000 ms to hand over to MainActivity; a null result
        // fails here.
        MainActivity main = host.runUntil(MainActivity.class, 30_000);
        assertNotNull(main);
        return main;
    }

    /**
     * This is the guest path. Tests that sign in or plant a download call launchHome and
     * startPlayer separately so they can act in between.
     */
    static VoiceReadActivity openPlayer(AppHost host) {
        launchHome(host);
        return startPlayer(host);
    }

    /** Opens the player on the audio issue, as the detail page's listen button does. */
    static VoiceReadActivity startPlayer(AppHost host) {
        // Every source given to Robolectric's MediaPlayer shadow reports a 60 000 ms duration and
        // no preparation delay, so prepare finishes at once and seeks up to 60 s stay in range;
        // the 30 000 ms seek below relies on this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Registering both services before the start lets the activity's bind calls reach them;
        // serve is called again afterwards to get the AudioService instance the tests inspect.
        host.serve(AudioService.class);
        host.serve(LockService.class);
        // as on a phone: unbinding reports no disconnect (which would finish the screen again)
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceReadActivity.class)
                .putExtras(VoiceReadActivity.buildBundle(audioIssue()));
        VoiceReadActivity screen = (VoiceReadActivity) host.start(intent);
        // Two seconds of looper time let the activity finish creating and bind before the service
        // is fetched.
        host.runUntil(NoActivity.class, 2_000);
        AudioService service = host.serve(AudioService.class);
        // Polls in 100 ms slices until the service reports playing or 30 s of wall-clock time
        // pass. A timeout does not fail here, so callers assert isPlaying themselves.
        for (long end = System.currentTimeMillis() + 30_000; !service.isPlaying() && System.currentTimeMillis() < end; ) {
            host.runUntil(NoActivity.class, 100);
        }
        return screen;
    }

    @Test
    public void guestListensToAnAudioIssue() {
        AppHost host = new AppHost();
        VoiceReadActivity screen = openPlayer(host);
        AudioService service = host.serve(AudioService.class);

        // The toolbar title follows the playing issue, so title() is how the tests see which
        // episode plays.
        assertEquals("第一集 开天辟地", title(screen));
        // The album's playlist has three episodes, which is why next and previous wrap after the
        // third and first.
        assertEquals(3, service.playlist.size());
        assertTrue(service.isPlaying());
        // Opening the player records the issue id in the recent-read table of the current install.
        List<String> recent = DBRecentRead.getInstance().getAll(AppSettings.getInstanceId());
        assertTrue(recent.toString(), recent.toString().contains("500101"));

        // play / pause, next, ±15 s
        screen.findViewById(R.id.iv_audio_playicon).performClick();
        // Play and pause toggle at once, with no looper run needed between the tap and the check.
        assertTrue(service.isPaused());
        screen.findViewById(R.id.iv_audio_playicon).performClick();
        assertTrue(service.isPlaying());
        screen.findViewById(R.id.iv_audio_nexticon).performClick();
        // Skipping loads a new source, which settles only after the looper runs.
        host.runUntil(NoActivity.class, 500);
        assertEquals("第二集 星火燎原", title(screen));
        // Seeks are posted to the main looper, which is idled before each read. For example, from
        // 0 the forward button lands on 15 000 and the back button returns to 0.
        long before = service.getPosition();
        screen.findViewById(R.id.tv_oper_next_15).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 15_000, service.getPosition());
        screen.findViewById(R.id.tv_oper_pre_15).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, service.getPosition());

        // the episode list plays the item tapped
        screen.findViewById(R.id.catalogLy).performClick();
        // Adapter position 2 is the third row of the episode popup; tapping its row layout plays
        // that episode.
        itemOfLatestPopup(R.id.rv_audio_list, 2).findViewById(R.id.audioItemLy).performClick();
        host.runUntil(NoActivity.class, 500);
        assertEquals("第三集 万众一心", title(screen));

        // the sleep clock: 10 minutes, saved
        screen.findViewById(R.id.clockLy).performClick();
        // Position 1 of the sleep clock list is the 10-minute choice, stored under the secure
        // preference audioclock as 1.
        itemOfLatestPopup(R.id.lv_listenerbook_setting_sec, 1).findViewById(R.id.item_setting_sec_ll).performClick();
        assertEquals(1, PreferenceHelper.getSecureInt("audioclock", 0));

        // headphones unplugged: the noisy-audio action reaches the service and pauses
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The broadcast reaches the service only once the looper runs.
        host.runUntil(NoActivity.class, 500);
        assertTrue(service.isPaused());

        // leaving the screen saves the position of the issue played
        screen.findViewById(R.id.iv_audio_playicon).performClick();
        // The play tap resumes after the noisy pause, and a second of playback passes before the
        // screen is paused.
        host.runUntil(NoActivity.class, 1_000);
        // Calls onPause directly, as leaving the screen would.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        List<IssueInfo> saved = new ArrayList<>();
        // The lookup answers through a callback, so the looper runs another second before the list
        // is checked.
        AudioPositionRecordUtil.getInstance().getAudioReadPosition(audioIssue(), saved::addAll);
        host.runUntil(NoActivity.class, 1_000);
        assertFalse(saved.isEmpty());

        // the screen goes off: the audio lock screen opens
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast must bring up the audio lock screen within 15 000 ms.
        assertNotNull(host.runUntil(AudioLockScreenActivity.class, 15_000));
    }

    @Test
    public void aGuestWhoCollectsIsSentToLogin() {
        AppHost host = new AppHost();
        VoiceReadActivity screen = openPlayer(host);
        // For a guest, tapping subscribe only asks for login and leaves the label on its
        // unsubscribed text.
        screen.findViewById(R.id.subscribeLy).performClick();
        assertNotNull(host.runUntil(LoginActivity.class, 15_000));
        assertEquals("订阅", ((TextView) screen.findViewById(R.id.tv_player_subscribe)).getText().toString());
    }

    @Test
    public void previousMediaSessionAndLockScreenControlTheAudioService() {
        AppHost host = new AppHost();
        VoiceReadActivity screen = openPlayer(host);
        AudioService service = host.serve(AudioService.class);

        // previous from the first episode wraps round to the last
        screen.findViewById(R.id.iv_audio_preicon).performClick();
        // With three episodes, previous from the first goes to index 2, the third title.
        host.runUntil(NoActivity.class, 500);
        assertEquals("第三集 万众一心", title(screen));

        // a headset or the notification: the system hands their transport controls to the
        // callback the service set on its media session (Robolectric does not route them)
        MediaSessionCompat.Callback controls = ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "mediaSessionManager"), "sessionCallback");
        // From the third episode, skip to next wraps back to the first.
        controls.onSkipToNext();
        host.runUntil(NoActivity.class, 500);
        assertEquals("第一集 开天辟地", title(screen));
        // 30 000 ms lies inside the 60 000 ms every source reports.
        controls.onSeekTo(30_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30_000, service.getPosition());
        controls.onPause();
        assertTrue(service.isPaused());
        controls.onPlay();
        assertTrue(service.isPlaying());
        controls.onStop();
        assertTrue(service.isStopped());
        // Unlike play after pause, which is checked at once, play after stop is checked only after
        // the looper runs.
        controls.onPlay();
        host.runUntil(NoActivity.class, 500);
        assertTrue(service.isPlaying());

        // the lock screen's buttons
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AudioLockScreenActivity lock = host.runUntil(AudioLockScreenActivity.class, 15_000);
        // The lock screen's next, previous and play buttons act on the same service: first to
        // second, back to first, then paused.
        lock.findViewById(R.id.iv_listener_next).performClick();
        host.runUntil(NoActivity.class, 500);
        assertEquals("第二集 星火燎原", service.getPlayingIssue().getIssueName());
        lock.findViewById(R.id.iv_listener_pre).performClick();
        host.runUntil(NoActivity.class, 500);
        assertEquals("第一集 开天辟地", service.getPlayingIssue().getIssueName());
        lock.findViewById(R.id.iv_listener_play).performClick();
        assertTrue(service.isPaused());
    }

    @Test
    public void aDownloadedEpisodeIsPlayedFromItsFileAndTheOthersFromTheServer() throws Exception {
        AppHost host = new AppHost();
        launchHome(host);
        // the first episode's mp3 where the app's downloads keep it
        File file = AppSettings.getLocalFile(audioIssue());
        // The file must exist before startPlayer, so the service finds it when it picks a source
        // for the first episode.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Accounts.bytes(audioIssue().getFile()));
        VoiceReadActivity screen = startPlayer(host);
        AudioService service = host.serve(AudioService.class);
        // Reads the service's private player so its shadow can report the data source that was
        // set.
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        assertTrue(service.isPlaying());
        // A downloaded issue plays from its absolute file path, not from its URL.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player).getDataSource());

        screen.findViewById(R.id.iv_audio_nexticon).performClick();
        host.runUntil(NoActivity.class, 500);
        // The second episode has no local file, so its remote URL becomes the source of the same
        // player.
        assertEquals(DataSource.toDataSource(service.getPlayingIssue().getFile()), shadowOf(player).getDataSource());
    }

    @Test
    public void theSleepClockPausesPlaybackWhenItRunsOut() {
        AppHost host = new AppHost();
        VoiceReadActivity screen = openPlayer(host);
        AudioService service = host.serve(AudioService.class);
        screen.findViewById(R.id.clockLy).performClick();
        itemOfLatestPopup(R.id.lv_listenerbook_setting_sec, 1).findViewById(R.id.item_setting_sec_ll).performClick();
        assertEquals(1, PreferenceHelper.getSecureInt("audioclock", 0));

        // This is looper time, not wall time. After 9 of the 10 minutes playback still runs;
        // another 1 min 2 s passes the mark with 2 s to spare, so the service pauses and
        // audioclock returns to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(2));
        assertTrue(service.isPaused());
        assertEquals(0, PreferenceHelper.getSecureInt("audioclock", 0));
    }

    @Test
    public void aSignedInUserCollectsTheAudioOnTheServerAndUncollectsIt() throws Exception {
        AppHost host = new AppHost();
        launchHome(host);
        // A freshly registered user signs in before the player opens, so the screen starts in the
        // signed-in state.
        assertNotNull(Accounts.signInFresh(host, "123456"));
        VoiceReadActivity screen = startPlayer(host);
        TextView subscribe = screen.findViewById(R.id.tv_player_subscribe);
        assertEquals("订阅", subscribe.getText().toString());

        screen.findViewById(R.id.subscribeLy).performClick();
        // The label flips to the subscribed text only after the server answers, so it is polled
        // for up to 15 s.
        assertTrue(Accounts.until(() -> "已订阅".equals(subscribe.getText().toString()), 15_000));
        // the album's row (an audio album is kept by its resource id)
        assertTrue(Accounts.until(() -> ShelfSession.rows("collectionsingleperson", "5001") >= 1, 30_000));
        // The page 1 shelf JSON is matched on its exact formatting, including the space after the
        // colon.
        assertTrue(Accounts.until(() -> shelf().contains("\"resourceId\": \"5001\""), 30_000));

        // A second tap uncollects: the label, the table's row count and the shelf entry all go
        // back.
        screen.findViewById(R.id.subscribeLy).performClick();
        assertTrue(Accounts.until(() -> "订阅".equals(subscribe.getText().toString()), 15_000));
        assertTrue(Accounts.until(() -> ShelfSession.rows("collectionsingleperson", "5001") == 0, 30_000));
        assertTrue(Accounts.until(() -> !shelf().contains("\"resourceId\": \"5001\""), 30_000));
    }

    /**
     * Wraps any failure of the shelf call in an unchecked exception, so the polling conditions
     * need no try block.
     */
    private static String shelf() {
        try {
            return ShelfSession.shelf(1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the toolbar title, which the tests use as the name of the playing episode.
     */
    private static String title(VoiceReadActivity screen) {
        return ((TextView) screen.findViewById(R.id.toolbarTitleTv)).getText().toString();
    }

    /**
     * Takes the popup Robolectric recorded last, so it must run right after the tap that opens it.
     * The list is measured at exactly 1080 px wide and at most 1920 px tall, then laid out so rows
     * exist. A position that did not fit gives a null view holder and this method throws.
     */
    static View itemOfLatestPopup(int listId, int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Never started: lets runUntil run the looper for the given time. */
    static class NoActivity extends android.app.Activity {
    }
}
