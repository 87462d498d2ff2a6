/*
 * Launches the app from its splash screen as the launcher would and checks that a guest reaches
 * the home screen. The checks cover guest mode 2, the default instance id, four tabs whose custom
 * views contain the expected titles in order, and tab 1 selected. text() collects the text of
 * every TextView in a view tree, because each tab's custom view is a layout.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app starts as from the launcher and a guest lands on the home screen's four tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherStartLeadsAGuestToTheFourHomeTabs() {
        // Checks that the test runs with the app's own Application class, so its start-up code has
        // run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DzApplication);
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        MainActivity main = host.runUntil(MainActivity.class, 30_000);

        assertNotNull("MainActivity reached", main);
        assertEquals(2, AppSettings.displayMode);
        assertEquals(25957, AppSettings.getInstanceId());
        String[] titles = {"书架", "书苑", "党讯", "我的"};
        assertEquals(titles.length, main.mTabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            // contains is used because the texts of all TextViews in the custom view are joined
            // together.
            assertTrue(titles[i], text(main.mTabLayout.getTabAt(i).getCustomView()).contains(titles[i]));
        }
        // The second tab is selected at start.
        assertEquals(1, main.mTabLayout.getSelectedTabPosition());
    }

    /**
     * Returns a TextView's text, the joined texts of a group's children in depth-first order, and
     * "" for any other view.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
