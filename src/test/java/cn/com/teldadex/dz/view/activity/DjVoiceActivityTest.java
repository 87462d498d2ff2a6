package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.dz.presenter.service.voice.VoiceService;
import cn.com.teldadex.dz.view.widget.NoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 21: a guest plays the voice programmes the bookstore's JS bridge opens. */
@RunWith(RobolectricTestRunner.class)
public class DjVoiceActivityTest {

    @Test
    public void voiceProgrammesPlayAndAnItemIsReportedAndRead() {
        AppHost host = new AppHost();
        DjVoiceActivity screen = openProgrammes(host, 42, 0);
        RecyclerView list = screen.findViewById(R.id.rv_bookan_voice_list);
        assertEquals(2, list.getAdapter().getItemCount());
        VoiceService service = VoiceServiceHolder.getService();
        assertTrue(service.isPlaying());
        // the programme asked for plays (the newest first: 42, then 41)
        assertEquals(42, service.getCurrentModel().getId());
        assertEquals("书香机关建设纪实", ((TextView) row(list, 0).findViewById(R.id.tv_bookan_voice_title)).getText().toString());
        assertEquals("新年新气象", ((TextView) row(list, 1).findViewById(R.id.tv_bookan_voice_title)).getText().toString());

        // the item's text
        row(list, 0).findViewById(R.id.iv_bookan_voice_go_text).performClick();
        BookVoiceTextActivity text = host.runUntil(BookVoiceTextActivity.class, 15_000);
        assertNotNull(text);
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 1_000);
        // its play button pauses and resumes the programme it shows
        text.findViewById(R.id.iv_bookan_voice_playbtn).performClick();
        assertTrue(service.isPaused());
        text.findViewById(R.id.iv_bookan_voice_playbtn).performClick();
        assertTrue(service.isPlaying());
        // the guest's organisation has expired: its source card shows the notice, opens no reader
        text.findViewById(R.id.item_issue_rl).performClick();
        assertNull(host.runUntilAsked(MagazineReadActivity.class, 1_000));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(service.isPlaying());

        // "more" → complaint: an empty report is refused, a chosen reason is sent
        row(list, 1).findViewById(R.id.iv_bookan_voice_oper).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        itemOf(popup.getContentView().findViewById(R.id.rv_bookan_voice_oper), 1)
                .findViewById(R.id.ll_bookan_voice_item).performClick();
        ComplaintActivity complaint = host.runUntil(ComplaintActivity.class, 15_000);
        assertNotNull(complaint);
        complaint.findViewById(R.id.someTv).performClick();
        assertEquals("投诉举报的内容为空", ShadowToast.getTextOfLatestToast());
        ((RadioButton) complaint.findViewById(R.id.complaintToneBtn)).setChecked(true);
        complaint.findViewById(R.id.someTv).performClick();
        StandIn.until(complaint::isFinishing);
        assertEquals(complaint.getString(R.string.feedback_notice_commit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(complaint.isFinishing());

        // the screen goes off: the voice lock screen opens
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNotNull(host.runUntil(VoiceLockScreenActivity.class, 15_000));

        // the screen is closed while the programme plays on: the service lets go of it
        host.close(screen);
        assertTrue(service.isPlaying());
        assertFalse(((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(service, "listeners")).contains(screen));
    }

    @Test
    public void rowsLockScreenAndMediaSessionControlTheVoiceService() {
        AppHost host = new AppHost();
        DjVoiceActivity screen = openProgrammes(host, 42, 0);
        RecyclerView list = screen.findViewById(R.id.rv_bookan_voice_list);
        VoiceService service = VoiceServiceHolder.getService();

        // a tap on another row plays it; a tap on the row playing pauses it
        row(list, 1).findViewById(R.id.ll_bookan_voice_item).performClick();
        assertEquals(41, playing(host, service));
        row(list, 1).findViewById(R.id.ll_bookan_voice_item).performClick();
        assertTrue(service.isPaused());

        // a headset or the notification: the system hands their transport controls to the
        // callback the service set on its media session (Robolectric does not route them)
        MediaSessionCompat.Callback controls = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mediaSession"), "sessionCallback");
        controls.onPlay();
        assertTrue(service.isPlaying());
        controls.onSkipToPrevious();
        assertEquals(42, playing(host, service));
        controls.onSkipToNext();
        assertEquals(41, playing(host, service));
        controls.onSkipToPrevious();
        assertEquals(42, playing(host, service));

        // the lock screen's buttons
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        VoiceLockScreenActivity lock = host.runUntil(VoiceLockScreenActivity.class, 15_000);
        lock.findViewById(R.id.iv_listener_next).performClick();
        assertEquals(41, playing(host, service));
        assertEquals("新年新气象", ((TextView) lock.findViewById(R.id.item_reader_bottom_listener_title)).getText().toString());
        lock.findViewById(R.id.iv_listener_pre).performClick();
        assertEquals(42, playing(host, service));
        lock.findViewById(R.id.iv_listener_play).performClick();
        assertTrue(service.isPaused());

        // the sleep clock under the list: "15分钟" is chosen and kept
        screen.findViewById(R.id.tv_bookan_voice_clock).performClick();
        VoiceReadActivityTest.itemOfLatestPopup(R.id.rv_bookan_voice_clock, 3).findViewById(R.id.item_setting_sec_ll).performClick();
        assertEquals(3, cn.com.teldadex.app.utils.PreferenceHelper.getSecureInt("voiceclock", 0));
    }

    @Test
    public void aTagListsOnlyItsProgrammesAndATagWithNoneShowsTheNotice() {
        AppHost host = new AppHost();
        DjVoiceActivity screen = openProgrammes(host, 0, 1);
        RecyclerView list = screen.findViewById(R.id.rv_bookan_voice_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // no programme of that id: the first one plays
        assertEquals(41, VoiceServiceHolder.getService().getCurrentModel().getId());

        Bundle bundle = new Bundle();
        bundle.putInt("voice_id", 0);
        bundle.putInt("tag_id", 99);
        DjVoiceActivity none = (DjVoiceActivity) host.start(
                new Intent(RuntimeEnvironment.getApplication(), DjVoiceActivity.class).putExtras(bundle));
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 3_000);
        assertEquals(View.GONE, none.findViewById(R.id.rv_bookan_voice_list).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.base_shelf_error_container).getVisibility());
        java.util.ArrayList<View> notice = new java.util.ArrayList<>();
        none.getWindow().getDecorView().findViewsWithText(notice, "没有党建有声节目", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, notice.size());
    }

    @Test
    public void aReaderOfACurrentOrganisationOpensTheSourceIssueFromTheText() {
        AppHost host = new AppHost();
        VoiceReadActivityTest.launchHome(host);
        assertNotNull(Accounts.signInFresh(host, "123456"));
        DjVoiceActivity screen = startProgrammes(host, 41, 0);
        RecyclerView list = screen.findViewById(R.id.rv_bookan_voice_list);
        VoiceService service = VoiceServiceHolder.getService();
        assertEquals(41, service.getCurrentModel().getId());
        row(list, 0).findViewById(R.id.iv_bookan_voice_go_text).performClick();
        BookVoiceTextActivity text = host.runUntil(BookVoiceTextActivity.class, 15_000);
        assertNotNull(text);
        // the card of the magazine the programme was read from: playback stops, its reader opens
        text.findViewById(R.id.item_issue_rl).performClick();
        Intent reader = host.runUntilAsked(MagazineReadActivity.class, 15_000);
        assertNotNull(reader);
        assertEquals("100103", ((IssueInfo) reader.getExtras().getParcelable("issueInfo")).getIssueId());
        assertTrue(service.isStopped());
    }

    /** Runs the looper until the service plays again; returns the id of the programme it plays. */
    private static int playing(AppHost host, VoiceService service) {
        for (long end = System.currentTimeMillis() + 30_000; !service.isPlaying() && System.currentTimeMillis() < end; ) {
            host.runUntil(VoiceReadActivityTest.NoActivity.class, 100);
        }
        assertTrue(service.isPlaying());
        return service.getCurrentModel().getId();
    }

    /** Opens the voice programmes with the bundle JsDataAnalyzer builds for the H5 "play" message; waits until one plays. */
    static DjVoiceActivity openProgrammes(AppHost host, int voiceId, int tagId) {
        VoiceReadActivityTest.launchHome(host);
        return startProgrammes(host, voiceId, tagId);
    }

    static DjVoiceActivity startProgrammes(AppHost host, int voiceId, int tagId) {
        // Frames run as the host's clock moves, not on their own: Robolectric otherwise moves its
        // clock one frame ahead at every frame asked for, and the rows' progress animations ran a
        // whole programme to its end within one idle of the looper.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        host.serve(VoiceService.class);
        host.serve(LockService.class);
        // as on a phone: unbinding reports no disconnect (which would finish the screen again)
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        Bundle bundle = new Bundle();
        bundle.putInt("voice_id", voiceId);
        bundle.putInt("tag_id", tagId);
        DjVoiceActivity screen = (DjVoiceActivity) host.start(
                new Intent(RuntimeEnvironment.getApplication(), DjVoiceActivity.class).putExtras(bundle));
        playing(host, host.serve(VoiceService.class));
        return screen;
    }

    private static View row(RecyclerView list, int position) {
        return itemOf(list, position);
    }

    private static View itemOf(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
