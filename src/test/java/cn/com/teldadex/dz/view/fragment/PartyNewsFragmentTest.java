/*
 * Robolectric test of the party-news tab for a guest. It starts the app at the splash screen and
 * opens tab 2, then reads the page titles from the pager adapter and the URL loaded by each page's
 * WebView. Next it checks that the page bridge's login request opens LoginActivity only when the
 * page was started on the reader's own site. Finally, with no active network, a tap on the error
 * view gives the reconnect toast.
 */
package cn.com.teldadex.dz.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: the party-news tab shows a news page per sub-level of the party library. */
@RunWith(RobolectricTestRunner.class)
public class PartyNewsFragmentTest {

    @Test
    public void eachSublevelTabLoadsItsNewsPageAndOfflineRetryAsksForTheNetwork() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        // No sign-in happens here, so the app reaches MainActivity through the splash screen as a
        // guest, with up to 30_000 allowed.
        MainActivity main = host.runUntil(MainActivity.class, 30_000);
        main.mTabLayout.getTabAt(2).select();
        // Idling the main looper runs the fragment transactions of the tab change, so
        // PartyNewsFragment and its pages exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PartyNewsFragment news = BookstoreFragmentTest.find(main, PartyNewsFragment.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < news.viewPager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(news.viewPager.getAdapter().getPageTitle(i)));
        }
        assertEquals(Arrays.asList("时政要闻", "学习园地"), titles);
        List<LibraryWebFragment2> pages = new ArrayList<>();
        // Every child fragment is cast to LibraryWebFragment2, and list positions are used as
        // pager positions: pages.get(0) is checked against the first title's URL.
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            pages.add((LibraryWebFragment2) f);
        }
        // The two page URLs differ only in their last path part, 35331 and 35332, so each
        // sub-level loads a page of its own.
        assertEquals("https://reader.example/#/25957/news/35331", shadowOf(pages.get(0).webView).getLastLoadedUrl());
        // The second page's URL is checked only after moving to it and idling, to cover a page
        // that loads when it is selected.
        news.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://reader.example/#/25957/news/35332", shadowOf(pages.get(1).webView).getLastLoadedUrl());

        // The news page's bridge sends a guest to log in; a page of another site is not heard.
        BookstoreFragmentTest.started(pages.get(1).webView, "https://other.example/#/25957/news/35332");
        pages.get(1).send("{\"callback\":\"login\"}");
        BookstoreFragmentTest.started(pages.get(1).webView, "https://reader.example/#/25957/news/35332");
        pages.get(1).send("{\"callback\":\"login\"}");
        int asked = 0;
        // This drains every started activity recorded so far, including those from app start. Only
        // intents aimed at LoginActivity are counted, so a total of 1 shows the other-site message
        // was ignored.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            asked += i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, asked);

        // Offline, a tap on the error view asks for the network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection when the error view is tapped.
        shadowOf(cm).setActiveNetworkInfo(null);
        pages.get(1).errorContainer.performClick();
        assertEquals("请连接网络后重试", ShadowToast.getTextOfLatestToast());
    }
}
