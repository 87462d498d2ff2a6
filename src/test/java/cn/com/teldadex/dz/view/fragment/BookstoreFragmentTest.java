/*
 * Checks the bookstore tab of the home screen. Its pager holds five library web tabs, and each tab
 * loads its page only when first shown. Messages passed to a tab's send reach the page bridge,
 * which switches tabs, sends a guest to login, and opens detail, web or voice screens once the
 * user is signed in. The helpers reach the tabs through the fragment's child fragment manager and
 * drive the WebView through Robolectric's shadow. started is called before send because the bridge
 * ignores a page started on another site.
 */
package cn.com.teldadex.dz.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.view.activity.ContentWebViewActivity;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.DjVoiceActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.SplashActivity;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 9: the bookstore tab's web tabs load their library pages and the page's bridge navigates. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreFragmentTest {

    /**
     * The open value is a JSON string whose detail value is again a JSON string holding issueId
     * 100103 and resourceType 1, hence three levels of escaping.
     */
    private static final String DETAIL = "{\"open\":\"{\\\"detail\\\":\\\"{\\\\\\\"issueId\\\\\\\":\\\\\\\"100103\\\\\\\",\\\\\\\"resourceType\\\\\\\":1}\\\"}\"}";

    @Test
    public void eachLibraryTabLoadsItsPageAndTheBridgeOpensWhatThePageAsksFor() throws Exception {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        MainActivity main = host.runUntil(MainActivity.class, 30_000);
        // Reads the tab titles from the pager's adapter in page order.
        BookstoreFragment store = find(main, BookstoreFragment.class);
        ForbidScrollViewPager pager = store.requireView().findViewById(R.id.vp_bookstorecontainer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        assertEquals(Arrays.asList("精选", "期刊", "报纸", "图书", "听书"), titles);
        List<LibraryWebFragment> tabs = tabs(store);
        assertEquals("https://library.example/#/25957/0", url(tabs.get(0)));
        // No WebView exists until a tab is shown, so url() is null for the third tab.
        assertNull("a tab loads when first shown", url(tabs.get(2)));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the third tab creates its WebView and loads its category page.
        assertEquals("https://library.example/#/25957/category/2/3502", url(tabs.get(2)));

        // A page of another site that the tab went on to is not heard.
        String toType6 = "{\"open\":\"{\\\"libraryType\\\":\\\"6\\\"}\"}";
        // Marks the third tab's WebView as loading a page on another host, so the type 6 request
        // that follows leaves the pager on index 2.
        started(tabs.get(2), "https://other.example/#/25957/category/2/3502");
        tabs.get(2).send(toType6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // The library page asks for another library type: the tab strip follows.
        started(tabs.get(2), url(tabs.get(2)));
        // Back on its own loaded URL, the tab acts on the same message, and library type 6 moves
        // the pager to index 4, the last tab.
        tabs.get(2).send(toType6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());

        // A guest is sent to log in, whatever the page opens; text that is not JSON does nothing.
        started(tabs.get(0), url(tabs.get(0)));
        // Text that is not JSON opens nothing, so the login callback is the first message to ask
        // for LoginActivity.
        tabs.get(0).send("not json");
        tabs.get(0).send("{\"callback\":\"login\"}");
        assertEquals(LoginActivity.class.getName(), host.runUntilAsked(LoginActivity.class, 15_000).getComponent().getClassName());
        // For a guest, a detail, a web URL and a voice play request each end in a login request
        // too.
        for (String data : new String[]{DETAIL, "{\"open\":\"{\\\"url\\\":\\\"https://library.example/a\\\"}\"}",
                "{\"play\":\"{\\\"voiceId\\\":41}\"}"}) {
            tabs.get(0).send(data);
            assertNotNull(data, host.runUntilAsked(LoginActivity.class, 15_000));
        }

        // Logged in, the same page opens the issue, a web page or the voice player.
        MainActivity home = Accounts.signInFresh(host, "123456");
        assertEquals(1, AppSettings.displayMode);
        LibraryWebFragment featured = tabs(find(home, BookstoreFragment.class)).get(0);
        started(featured, url(featured));
        featured.send(DETAIL);
        Intent detail = host.runUntilAsked(DetailActivity.class, 15_000);
        // The detail screen gets the issue as a parcelable extra under IssueInfo, built from the
        // nested JSON.
        IssueInfo issue = detail.getParcelableExtra("IssueInfo");
        assertEquals("100103", issue.getIssueId());
        assertEquals(1, issue.getResourceType());
        // A topic link opens the web screen with the URL in its library_url extra.
        featured.send("{\"open\":\"{\\\"topic\\\":\\\"https://library.example/topic/5\\\"}\"}");
        assertEquals("https://library.example/topic/5",
                host.runUntilAsked(ContentWebViewActivity.class, 15_000).getStringExtra("library_url"));
        // A play request passes voiceId 41 and tagId 2 as the voice_id and tag_id extras.
        featured.send("{\"play\":\"{\\\"voiceId\\\":41,\\\"tagId\\\":2}\"}");
        Intent voice = host.runUntilAsked(DjVoiceActivity.class, 15_000);
        assertEquals(41, voice.getIntExtra("voice_id", 0));
        assertEquals(2, voice.getIntExtra("tag_id", 0));
    }

    /**
     * Returns null when the tab has no WebView yet, otherwise the last URL the shadow saw loaded.
     */
    private static String url(LibraryWebFragment tab) {
        return tab.webView == null ? null : shadowOf(tab.webView).getLastLoadedUrl();
    }

    /** The WebView reports that it started to load this page. */
    static void started(android.webkit.WebView webView, String page) {
        // Calls the client the app set on the WebView, as the WebView itself would when a load
        // begins, with no favicon.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
    }

    private static void started(LibraryWebFragment tab, String page) {
        started(tab.webView, page);
    }

    private static List<LibraryWebFragment> tabs(BookstoreFragment store) {
        // Idling first runs pending fragment transactions, so the tabs are attached before they
        // are listed.
        shadowOf(Looper.getMainLooper()).idle();
        List<LibraryWebFragment> tabs = new ArrayList<>();
        // Every child fragment is cast to LibraryWebFragment, so any other child would make this
        // throw.
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            tabs.add((LibraryWebFragment) f);
        }
        return tabs;
    }

    /**
     * Returns the first top-level fragment of the class, or fails the test if none is shown.
     */
    static <T> T find(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }
}
