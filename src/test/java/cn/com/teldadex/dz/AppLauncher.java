package cn.com.teldadex.dz;

import android.app.Activity;

import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: launches the app as a phone's launcher does (the Application from
 * the manifest, then SplashActivity with the MAIN intent), follows it into MainActivity, prints
 * each activity reached and saves a screenshot of each under target/screens/.
 * Not a test (its name matches no test pattern): run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        host.runUntil(MainActivity.class, 60_000);
        File screens = new File("target/screens");
        for (Activity activity : host.reached) {
            System.out.println("reached " + activity.getClass().getName()
                    + " -> " + AppHost.screenshot(activity, screens));
        }
    }
}
