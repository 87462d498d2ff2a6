/*
 * Checks the detail page of an issue, opened the way the downloads list opens it, and provides
 * helpers that other activity tests call. issue fetches an IssueInfo synchronously by type and
 * resource id; the tests here pass 1 for a magazine, 2 for a paper and 5 for audio. fromDownload
 * builds the detail intent, and home launches the splash screen and waits for the main screen as a
 * guest. The tests check a magazine's catalogue and related issues, the refusal when the download
 * flag is false, and the buttons for paper and audio issues.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.ApiPaths;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the detail page of an issue, entered from "我的下载" (the entitlement check refuses). */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    static IssueInfo issue(int type, String resourceId) {
        // blockingFirst waits for the first response, and the issue is taken from its data field;
        // a failed request throws here and fails the caller.
        return RetrofitClient.getApiService().getIssueInfo(ApiPaths.RESOURCES_BY_ID_PATH, type, resourceId).blockingFirst().data;
    }

    static Intent fromDownload(IssueInfo info) {
        Bundle bundle = new Bundle();
        // The detail page reads the issue under "IssueInfo" with a capital I.
        bundle.putParcelable("IssueInfo", info);
        // Setting true marks the entry as coming from the downloads list; the refusal test
        // overrides it with false.
        bundle.putBoolean("isFromDownload", true);
        return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtras(bundle);
    }

    /** The app started from the launcher up to the home screen, as a guest. */
    static AppHost home() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        // The assert sits inside the helper, so any caller fails if the main screen does not
        // appear within 30 seconds.
        assertNotNull(host.runUntil(MainActivity.class, 30_000));
        return host;
    }

    @Test
    public void magazineDetailShowsCatalogueAndRelatedIssues() {
        AppHost host = home();
        DetailActivity detail = (DetailActivity) host.start(fromDownload(issue(1, "1001")));
        host.runUntil(DetailActivity.class, 3_000);
        assertEquals("学习月刊", ((TextView) detail.findViewById(R.id.resourceNameTv)).getText().toString());
        assertEquals("开始阅读", ((TextView) detail.findViewById(R.id.startReadTv)).getText().toString());
        ListView catalog = detail.findViewById(R.id.catalogLv);
        assertTrue(catalog.getAdapter().getCount() > 0);
        RecyclerView related = detail.findViewById(R.id.base_shelf_recyclerview);
        assertTrue(related.getAdapter().getItemCount() > 0);
        // The related list is measured and laid out so it creates child views; without this its
        // child count would stay 0 even with a filled adapter.
        related.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        related.layout(0, 0, 480, 400);
        assertTrue(related.getChildCount() > 0);
        detail.findViewById(R.id.lookallTv).performClick();
        assertNotNull(host.runUntil(CatalogActivity.class, 15_000));
    }

    @Test
    public void withoutTheDownloadEntryTheEntitlementCheckRefusesAndThePageCloses() {
        AppHost host = home();
        // putExtra after putExtras replaces the flag in the same extras, so the page is opened
        // with isFromDownload false.
        Intent intent = fromDownload(issue(1, "1001")).putExtra("isFromDownload", false);
        DetailActivity detail = (DetailActivity) host.start(intent);
        host.runUntil(DetailActivity.class, 2_000);
        // The refused page finishes itself within the 2-second run and shows the "资源校验不通过!" toast.
        assertTrue(detail.isFinishing());
        assertEquals("资源校验不通过!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actionButtonsFollowTheResourceTypeAndAGuestIsSentToLoginToCollect() {
        AppHost host = home();
        DetailActivity paper = (DetailActivity) host.start(fromDownload(issue(2, "2001")));
        // For the paper issue the original-appearance button is hidden, checked right after start
        // without running the host.
        assertEquals(android.view.View.GONE, paper.findViewById(R.id.originalAppearanceIv).getVisibility());
        paper.findViewById(R.id.startReadTv).performClick();
        assertNotNull(host.runUntil(PaperReadActivity.class, 15_000));

        DetailActivity audio = (DetailActivity) host.start(fromDownload(issue(5, "5001")));
        assertEquals("开始悦听", ((TextView) audio.findViewById(R.id.startReadTv)).getText().toString());
        assertEquals(android.view.View.VISIBLE, audio.findViewById(R.id.audioPlayCountTv).getVisibility());

        assertEquals("订  阅", ((TextView) audio.findViewById(R.id.subscribeTv)).getText().toString());
        audio.findViewById(R.id.subscribeLy).performClick();
        assertNotNull(host.runUntil(LoginActivity.class, 15_000));
        // The guest's subscribe tap only opens login, so the label still reads "订  阅" afterwards.
        assertEquals("订  阅", ((TextView) audio.findViewById(R.id.subscribeTv)).getText().toString());
    }
}
