package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.presenter.service.audio.AudioService;

import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** Job 22: the floating mini-player while an audio issue plays. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    @Test
    public void ballShowsOnTheHomeScreenReopensThePlayerAndStopsInTheBin() {
        AppHost host = new AppHost();
        ShadowSettings.setCanDrawOverlays(true); // "draw over other apps" allowed
        VoiceReadActivity player = VoiceReadActivityTest.openPlayer(host);
        MainActivity main = (MainActivity) host.reached.stream().filter(MainActivity.class::isInstance).findFirst().get();
        AudioService service = host.serve(AudioService.class);
        assertTrue(service.isPlaying());
        IFloatWindow ball = FloatWindow.get("FloatBall");
        assertFalse(ball.isShowing());

        // back home while it plays (through the one-time guide): the ball shows there
        back(host, player, main);
        assertTrue(ball.isShowing());
        assertEquals(View.VISIBLE, ball.getView().getVisibility());

        // a tap reopens the player on the issue playing, and the ball hides on it
        ball.getView().performClick();
        VoiceReadActivity again = host.runUntil(VoiceReadActivity.class, 15_000);
        assertNotNull(again);
        assertEquals(service.getPlayingIssue().getIssueName(),
                ((TextView) again.findViewById(R.id.toolbarTitleTv)).getText().toString());
        assertFalse(ball.isShowing());

        // home again; the ball dragged into the bin in the bottom-right corner stops playback
        back(host, again, main);
        assertTrue(ball.isShowing());
        DisplayMetrics screen = main.getResources().getDisplayMetrics();
        View view = ball.getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE,
                screen.widthPixels - 20, 5 + screen.heightPixels * 0.2f - 20, 0));
        assertTrue(service.isStopped());
        assertFalse(ball.isShowing());
    }

    @Test
    public void whileVoiceProgrammesPlayATapReopensThem() {
        AppHost host = new AppHost();
        ShadowSettings.setCanDrawOverlays(true);
        DjVoiceActivity programmes = DjVoiceActivityTest.openProgrammes(host, 42, 0);
        MainActivity main = (MainActivity) host.reached.stream().filter(MainActivity.class::isInstance).findFirst().get();
        IFloatWindow ball = FloatWindow.get("FloatBall");
        assertFalse(ball.isShowing());

        back(host, programmes, main);
        assertTrue(ball.isShowing());
        ball.getView().performClick();
        assertNotNull(host.runUntil(DjVoiceActivity.class, 15_000));
        assertFalse(ball.isShowing());
    }

    /** The user leaves the screen (and the guide it opens the first time) and is back on the home screen. */
    private static void back(AppHost host, Activity screen, MainActivity main) {
        host.close(screen);
        ListenGuideActivity guide = host.runUntil(ListenGuideActivity.class, 1_000);
        if (guide != null) {
            guide.findViewById(R.id.iknownIv).performClick();
            host.close(guide);
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 500);
    }
}
