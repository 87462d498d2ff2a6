package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.dz.presenter.service.voice.VoiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Job 21: a guest plays the voice programmes the bookstore's JS bridge opens. */
@RunWith(RobolectricTestRunner.class)
public class DjVoiceActivityTest {

    @Test
    public void voiceProgrammesPlayAndAnItemIsReportedAndRead() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        assertNotNull(host.runUntil(MainActivity.class, 30_000));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        host.serve(VoiceService.class);
        host.serve(LockService.class);
        // the bundle JsDataAnalyzer builds for the H5 "play" message
        Bundle bundle = new Bundle();
        bundle.putInt("voice_id", 42);
        bundle.putInt("tag_id", 0);
        DjVoiceActivity screen = (DjVoiceActivity) host.start(
                new Intent(RuntimeEnvironment.getApplication(), DjVoiceActivity.class).putExtras(bundle));
        RecyclerView list = screen.findViewById(R.id.rv_bookan_voice_list);
        // a short step at a time: each programme is only seconds long
        for (int i = 0; i < 50 && !VoiceServiceHolder.getService().isPlaying(); i++) {
            host.runUntil(VoiceReadActivityTest.NoActivity.class, 100);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        VoiceService service = VoiceServiceHolder.getService();
        assertTrue(service.isPlaying());
        assertEquals("新年新气象", ((TextView) row(list, 1).findViewById(R.id.tv_bookan_voice_title)).getText().toString());

        // the item's text
        row(list, 0).findViewById(R.id.iv_bookan_voice_go_text).performClick();
        BookVoiceTextActivity text = host.runUntil(BookVoiceTextActivity.class, 3_000);
        assertNotNull(text);
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 1_000);

        // "more" → complaint: an empty report is refused, a chosen reason is sent
        row(list, 1).findViewById(R.id.iv_bookan_voice_oper).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        itemOf(popup.getContentView().findViewById(R.id.rv_bookan_voice_oper), 1)
                .findViewById(R.id.ll_bookan_voice_item).performClick();
        ComplaintActivity complaint = host.runUntil(ComplaintActivity.class, 3_000);
        assertNotNull(complaint);
        complaint.findViewById(R.id.someTv).performClick();
        assertEquals("投诉举报的内容为空", ShadowToast.getTextOfLatestToast());
        ((RadioButton) complaint.findViewById(R.id.complaintToneBtn)).setChecked(true);
        complaint.findViewById(R.id.someTv).performClick();
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 3_000);
        assertEquals(complaint.getString(R.string.feedback_notice_commit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(complaint.isFinishing());

        // the screen goes off: the voice lock screen opens
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNotNull(host.runUntil(VoiceLockScreenActivity.class, 3_000));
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
