/*
 * Checks that the home screen, when started with an issue in its extras, opens the scan-result
 * page for that issue. A guest session is set up first through ShelfSession, then MainActivity is
 * started with MainActivity.buildBundle(issue). The test checks the page title and resource name,
 * opens the magazine reader by tapping the cover, and closes it again. It then taps download,
 * confirms the mobile-data prompt whose message names the resource and issue, and waits for the
 * download toast and for a single download row for the issue.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.ShelfSession;
import cn.com.teldadex.dz.model.IssueInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 46: the scan-result page, opened by the home screen for the issue it is handed. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {

    @Test
    public void homeOpensTheIssueHandedOnAndItsDownloadAsksOnMobileData() throws Exception {
        AppHost host = new AppHost();
        // The guest session must start before the issue can be looked up and handed to home.
        assertNotNull(ShelfSession.startAsGuest(host));
        IssueInfo issue = ShelfSession.issue(1, "1001");
        // The bundle from buildBundle goes in as extras; MainActivity reacts to it by opening
        // ScanResultActivity.
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(MainActivity.buildBundle(issue)));
        ScanResultActivity result = host.runUntil(ScanResultActivity.class, 15_000);
        assertNotNull(result);
        assertEquals("扫描结果", ((TextView) result.findViewById(R.id.toolbarTitleTv)).getText().toString());
        assertEquals(issue.getResourceName(), ((TextView) result.findViewById(R.id.scan_result_name)).getText().toString());

        result.findViewById(R.id.scan_result_image).performClick();
        MagazineReadActivity reader = host.runUntil(MagazineReadActivity.class, 15_000);
        assertNotNull(reader);
        // Closing the reader brings the result page back so its download button can be used.
        host.close(reader);

        result.findViewById(R.id.scan_result_download).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(issue.getResourceName() + " " + issue.getIssueName() + " 非wifi下是否现在下载?",
                ((TextView) ask.findViewById(R.id.base_dialog_message)).getText().toString());
        // Confirming the prompt starts the download; cancelling would not add the row checked
        // below.
        ask.findViewById(R.id.base_dialog_confirm).performClick();
        assertTrue(Accounts.toast("下载中，请到“书架”-“我的下载”中查看", 5_000));
        // Polls for up to 30 s until the download table holds exactly one row for this issue id; a
        // second row would also fail the check.
        assertTrue(Accounts.until(() -> ShelfSession.rows("download", issue.getIssueId()) == 1, 30_000));
    }
}
