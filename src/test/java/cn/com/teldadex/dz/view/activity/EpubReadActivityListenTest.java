/*
 * Drives the EPUB reader's read-aloud mode under Robolectric, using an issue built in code. listen
 * opens the home screen and sets up the TTS and lock services. It then launches the reader with
 * that issue and taps the listen bar, then play. The first test checks that paragraphs advance as
 * time runs, pause and resume, the lock screen on screen-off, and the settings popup's sleep clock
 * and back key. The second steps chapters from both the reader and the lock screen, and checks
 * that a ringing call or lost audio focus pauses the one TtsPresenter and that their end resumes
 * it.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.TTSService;
import cn.com.teldadex.dz.presenter.tts.TtsPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: a guest listens to an EPUB read aloud. */
@RunWith(RobolectricTestRunner.class)
public class EpubReadActivityListenTest {

    /** The EPUB issue as the server lists it (resource 3001, seed.json). */
    static IssueInfo epubIssue() {
        // A new object is built on each call, so a test that changes it cannot affect another
        // test.
        IssueInfo issue = new IssueInfo();
        issue.setResourceType(3);
        issue.setResourceId("3001");
        issue.setResourceName("读书札记");
        issue.setIssueId("300101");
        issue.setIssueName("读书札记");
        issue.setListen(1);
        issue.setCloseTTS(0);
        issue.setHtml("1");
        issue.setJpg("1");
        issue.setWebp("0");
        issue.setTxt("0");
        return issue;
    }

    /** Opens the book from the home screen, taps listen and play. */
    static EpubReadActivity listen(AppHost host) {
        // Both services are set up after home is reached and before the reader starts, so they are
        // in place when play is tapped and when the screen goes off.
        VoiceReadActivityTest.launchHome(host);
        host.serve(TTSService.class);
        host.serve(LockService.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpubReadActivity.class)
                .putExtras(EpubReadActivity.buildBundle(epubIssue()));
        EpubReadActivity screen = (EpubReadActivity) host.start(intent);
        // Lets the host run for up to 5 seconds so the book can load before the listen bar's
        // visibility is checked; the return value is ignored.
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 5_000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_reader_bottom_listen_container).getVisibility());
        // Open the listen bar, then tap play, each followed by a 1-second run, so the player has
        // started before the screen is returned.
        screen.findViewById(R.id.item_reader_bottom_listen_container).performClick();
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 1_000);
        screen.findViewById(R.id.iv_listener_play).performClick();
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 1_000);
        return screen;
    }

    /**
     * Pause, lock screen, sleep clock and back key are checked in one session because each later
     * step needs the player already reading.
     */
    @Test
    public void listenButtonReadsTheBookAloud() {
        AppHost host = new AppHost();
        EpubReadActivity screen = listen(host);
        assertFalse(EpubReadActivity.getTtsPlayer(screen).getCurrentText().isEmpty());
        String chapter = ((TextView) screen.findViewById(R.id.item_reader_bottom_listener_title)).getText().toString();
        // Any of the three chapter titles is accepted, and the actual title is the failure
        // message.
        assertTrue(chapter, java.util.Arrays.asList("第一章 为什么读书", "第二章 怎样读书", "第三章 读什么书").contains(chapter));
        // The paragraph index is sampled, then 10 seconds of host time must move it forward, since
        // reading advances with the clock.
        int paragraph = screen.myParagraphIndex;
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 10_000);
        assertTrue(screen.myParagraphIndex + " after " + paragraph, screen.myParagraphIndex > paragraph);

        // Play toggles: the first tap pauses and the second resumes, each checked right after the
        // click with no looper run.
        screen.findViewById(R.id.iv_listener_play).performClick();
        assertTrue(EpubReadActivity.getTtsPlayer(screen).isPaused());
        screen.findViewById(R.id.iv_listener_play).performClick();
        assertFalse(EpubReadActivity.getTtsPlayer(screen).isPaused());

        // the screen goes off: the TTS lock screen opens
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Waits up to 15 seconds for the lock screen that the screen-off broadcast starts.
        assertNotNull(host.runUntil(TTSLockScreenActivity.class, 15_000));

        // the menu's read-aloud settings: a 15-minute clock pauses the reading when it runs out
        shadowOf(screen).clickMenuItem(R.id.menu_listener_setting);
        // The settings panel is the newest PopupWindow the application shadow knows of; its
        // content view is kept and queried again after the interval list closes.
        View settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        settings.findViewById(R.id.item_listenerbook_setting_clock_ll).performClick();
        // Item 1 of the interval list is the choice the clock label then shows as 15分钟.
        VoiceReadActivityTest.itemOfLatestPopup(R.id.lv_listenerbook_setting_sec, 1).findViewById(R.id.item_setting_sec_ll).performClick();
        TextView clock = settings.findViewById(R.id.item_listenerbook_setting_clock_tv);
        assertEquals("15分钟", clock.getText().toString());
        assertFalse(EpubReadActivity.getTtsPlayer(screen).isPaused());
        // Advancing the main looper by 15 minutes and 1 second lets the timer fire; afterwards the
        // player is paused and the label is reset to 不启用.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(15).plusSeconds(1));
        assertTrue(EpubReadActivity.getTtsPlayer(screen).isPaused());
        assertEquals("不启用", clock.getText().toString());

        // the back key closes a second-level list too, and the settings panel slides back up
        settings.findViewById(R.id.item_listenerbook_setting_voice_ll).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(settings.getTranslationY() > 0);
        // The back key is sent to the root of the newest popup, the voice list, as a full down/up
        // pair; after another 300 ms the panel must be back at translationY 0.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        list.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(0f, settings.getTranslationY(), 0f);
    }

    @Test
    public void chaptersStepFromTheReaderAndTheLockScreenAndACallPausesReading() {
        AppHost host = new AppHost();
        EpubReadActivity screen = listen(host);
        // One presenter is fetched once and used for every check, so the lock screen, call and
        // focus events must all act on this same player.
        TtsPresenter player = EpubReadActivity.getTtsPlayer(screen);

        // previous steps back to the first chapter and stays there; next goes on to the second
        tap(screen, R.id.iv_listener_pre);
        tap(screen, R.id.iv_listener_pre);
        assertEquals("第一章 为什么读书", chapter(screen));
        assertEquals("第一章 为什么读书", player.getCurrentText());
        tap(screen, R.id.iv_listener_next);
        assertEquals("第二章 怎样读书", chapter(screen));
        assertEquals("第二章 怎样读书", player.getCurrentText());

        // a phone call pauses reading, and it goes on when the call ends
        TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // Call state changes are made through the telephony shadow and checked at once with no
        // looper run.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(player.isPaused());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.isPaused());
        // another app takes the audio focus: reading pauses until it comes back
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the last focus request the app made through AudioManager, so
        // playing must already have requested focus.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(player.isPaused());
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPaused());

        // the lock screen's buttons step the reader's chapters too
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TTSLockScreenActivity lock = host.runUntil(TTSLockScreenActivity.class, 15_000);
        // Three taps on previous from chapter two still stop at chapter one; the title is read
        // from the reader, not the lock screen, so both screens drive the same reader.
        tap(lock, R.id.iv_listener_pre);
        tap(lock, R.id.iv_listener_pre);
        tap(lock, R.id.iv_listener_pre);
        assertEquals("第一章 为什么读书", chapter(screen));
        tap(lock, R.id.iv_listener_next);
        assertEquals("第二章 怎样读书", chapter(screen));
        // The lock screen's play button toggles the same player, here to paused because it was
        // reading.
        tap(lock, R.id.iv_listener_play);
        assertTrue(player.isPaused());
    }

    /** A tap, and what it posts run, without the clock moving on (the reading goes on by the clock). */
    private static void tap(android.app.Activity screen, int id) {
        // idle runs only tasks that are already due, so a chapter check sees the tap's result
        // before any timed reading moves on.
        screen.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads the listen bar's title, which follows the chapter being read.
     */
    private static String chapter(EpubReadActivity screen) {
        return ((TextView) screen.findViewById(R.id.item_reader_bottom_listener_title)).getText().toString();
    }
}
