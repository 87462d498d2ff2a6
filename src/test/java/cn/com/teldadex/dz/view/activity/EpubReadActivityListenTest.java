package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.TTSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: a guest listens to an EPUB read aloud. */
@RunWith(RobolectricTestRunner.class)
public class EpubReadActivityListenTest {

    /** The EPUB issue as the server lists it (resource 3001, seed.json). */
    static IssueInfo epubIssue() {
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

    @Test
    public void listenButtonReadsTheBookAloud() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        assertNotNull(host.runUntil(MainActivity.class, 30_000));
        host.serve(TTSService.class);
        host.serve(LockService.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpubReadActivity.class)
                .putExtras(EpubReadActivity.buildBundle(epubIssue()));
        EpubReadActivity screen = (EpubReadActivity) host.start(intent);
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 5_000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_reader_bottom_listen_container).getVisibility());
        screen.findViewById(R.id.item_reader_bottom_listen_container).performClick();
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 1_000);
        screen.findViewById(R.id.iv_listener_play).performClick();
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 1_000);
        assertFalse(EpubReadActivity.getTtsPlayer(screen).getCurrentText().isEmpty());
        String chapter = ((TextView) screen.findViewById(R.id.item_reader_bottom_listener_title)).getText().toString();
        assertTrue(chapter, java.util.Arrays.asList("第一章 为什么读书", "第二章 怎样读书", "第三章 读什么书").contains(chapter));
        int paragraph = screen.myParagraphIndex;
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 10_000);
        assertTrue(screen.myParagraphIndex + " after " + paragraph, screen.myParagraphIndex > paragraph);

        screen.findViewById(R.id.iv_listener_play).performClick();
        assertTrue(EpubReadActivity.getTtsPlayer(screen).isPaused());
        screen.findViewById(R.id.iv_listener_play).performClick();
        assertFalse(EpubReadActivity.getTtsPlayer(screen).isPaused());

        // the screen goes off: the TTS lock screen opens
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNotNull(host.runUntil(TTSLockScreenActivity.class, 3_000));
    }
}
