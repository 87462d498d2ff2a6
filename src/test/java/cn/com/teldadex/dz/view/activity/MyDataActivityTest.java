/*
 * Tests the profile screen opened from the Mine tab: saving edits, refusals from the phone or the
 * server, and replacing the head image from the gallery or the camera. Each test signs in fresh
 * with password pw1234. Saved state is checked by logging in again through Accounts.call and
 * reading fields from the response, so the server is checked and not just the screen. Native
 * graphics mode makes bitmaps really encode and decode, which the size and pixel checks rely on.
 * rowsOf, pickFromGallery, picture and blue drive the photo chooser and inspect what is shown.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.view.fragment.MineFragment;
import cn.com.teldadex.dz.view.widget.TakePhotoPopup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Jobs 32 and 33: the profile screen opened from the Mine tab of a personal session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDataActivityTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own host.
     */
    private final AppHost host = new AppHost();

    private MyDataActivity openProfile(MainActivity main) {
        // myprofileIv in the Mine tab's view is the entry point to the profile screen.
        Accounts.mineTab(main).requireView().findViewById(R.id.myprofileIv).performClick();
        MyDataActivity data = host.runUntil(MyDataActivity.class, 10_000);
        assertNotNull(data);
        return data;
    }

    private static String text(MyDataActivity data, int id) {
        return ((TextView) data.findViewById(id)).getText().toString();
    }

    @Test
    public void editedProfileIsSavedAndShown() {
        MainActivity main = Accounts.signInFresh(host, "pw1234");
        String phone = AppSettings.getUserPhone();
        MyDataActivity data = openProfile(main);
        assertEquals(phone, text(data, R.id.myself_data_phone_et));
        assertEquals("第二示例单位", text(data, R.id.myself_data_org_et));

        ((EditText) data.findViewById(R.id.myself_data_nickname_et)).setText("王五");
        ((EditText) data.findViewById(R.id.myself_data_email_et)).setText("wangwu@mail.example");
        data.findViewById(R.id.myself_data_gender_layout).performClick();
        // The gender choice is a PopupWindow, taken as the latest one the application has shown.
        PopupWindow gender = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        gender.getContentView().findViewById(R.id.gender_women).performClick();
        assertEquals("女", text(data, R.id.myself_data_gender_tv));
        // someTv saves; the screen finishes only on success, so isFinishing marks a completed
        // save.
        data.findViewById(R.id.someTv).performClick();
        assertTrue(Accounts.until(data::isFinishing, 10_000));

        MyDataActivity again = openProfile(main);
        assertEquals("王五", text(again, R.id.myself_data_nickname_et));
        assertEquals("女", text(again, R.id.myself_data_gender_tv));
        assertEquals("wangwu@mail.example", text(again, R.id.myself_data_email_et));
        // Logging in again returns the stored profile; sex "1" is what the server keeps for the
        // women option picked above.
        String login = Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=pw1234");
        assertEquals("王五", Accounts.field(login, "userName"));
        assertEquals("1", Accounts.field(login, "sex"));
        assertEquals("wangwu@mail.example", Accounts.field(login, "email"));

        // a new nickname alone keeps her gender
        ((EditText) again.findViewById(R.id.myself_data_nickname_et)).setText("王六");
        again.findViewById(R.id.someTv).performClick();
        assertTrue(Accounts.until(again::isFinishing, 10_000));
        login = Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=pw1234");
        assertEquals("王六", Accounts.field(login, "userName"));
        assertEquals("1", Accounts.field(login, "sex"));
    }

    @Test
    public void refusedProfileStaysUnsaved() {
        MainActivity main = Accounts.signInFresh(host, "pw1234");
        String phone = AppSettings.getUserPhone();
        // The token is captured now because later steps change the phone and end the session using
        // it.
        String token = AppSettings.cachedToken;
        MyDataActivity data = openProfile(main);
        EditText name = data.findViewById(R.id.myself_data_nickname_et);
        EditText email = data.findViewById(R.id.myself_data_email_et);

        // A malformed email is refused on the phone.
        email.setText("wangwu@");
        // The email is checked on the phone before any request, so the toast is already there and
        // no waiting is needed.
        data.findViewById(R.id.someTv).performClick();
        assertEquals("请输入有效邮箱", ShadowToast.getTextOfLatestToast());

        // An empty name is refused by the server, whose message is shown.
        email.setText("");
        name.setText(" ");
        data.findViewById(R.id.someTv).performClick();
        assertTrue(Accounts.toast("昵称不能为空", 10_000));
        assertFalse(data.isFinishing());

        // The phone was changed elsewhere: the stored one no longer names a user.
        String other = Accounts.freshPhone();
        // The account's phone is moved to a fresh number with a valid SMS code, so the phone the
        // screen sends no longer matches; it is moved back afterwards so the final login still
        // works.
        Accounts.call("GET", "uc/changePhone?token=" + token + "&phone=" + other + "&verifyCode=" + Accounts.smsCode(other));
        name.setText("王五");
        data.findViewById(R.id.someTv).performClick();
        assertTrue(Accounts.toast("该手机号还没有注册，请先注册", 10_000));
        Accounts.call("GET", "uc/changePhone?token=" + token + "&phone=" + phone + "&verifyCode=" + Accounts.smsCode(phone));

        // The session ended on the server (code 4001): back to the login screen as a guest.
        Accounts.call("GET", "uc/logout?token=" + token);
        data.findViewById(R.id.someTv).performClick();
        assertNotNull(host.runUntil(LoginActivity.class, 10_000));
        assertEquals("登入过期，请重新登入", ShadowToast.getTextOfLatestToast());
        // After the forced logout, displayMode is back to 2, the guest state.
        assertEquals(2, AppSettings.displayMode);
        String login = Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=pw1234");
        // userName still equals the phone, showing that none of the refused names reached the
        // server.
        assertEquals(phone, Accounts.field(login, "userName"));
    }

    /** The rows of the camera-or-album choice shown. */
    private static RecyclerView rowsOf(MyDataActivity data) {
        // The chooser is a dialog fragment tagged "takephoto"; it only exists once the camera
        // permission has been granted.
        TakePhotoPopup popup = (TakePhotoPopup) data.getSupportFragmentManager().findFragmentByTag("takephoto");
        RecyclerView rows = popup.getDialog().findViewById(R.id.rv_content);
        // Measuring with 0 specs (unspecified) and then laying out at a fixed size makes the
        // RecyclerView bind its rows so they can be clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 400);
        return rows;
    }

    /** The user picks a picture from the gallery for the head image. */
    private static void pickFromGallery(MyDataActivity data, File picture) {
        // FROM_ALBUM and FROM_CAMERA are used as one-based positions, so one is subtracted to get
        // the child index.
        rowsOf(data).getChildAt(TakePhotoPopup.FROM_ALBUM - 1).findViewById(R.id.ll_take_photo_item).performClick();
        // The next activity started for a result is the gallery pick; it is answered with a file
        // URI for the picture.
        Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera-roll.png");
        // A solid blue 1200x900 picture, saved as lossless PNG; it is larger than the 800x800 crop
        // checked later, so the crop really resizes it.
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Whether the image view shows the blue picture picked (in its centre, after JPEG). */
    private static boolean blue(ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Only the centre pixel is sampled, and the thresholds allow for JPEG drift; for example,
        // a blue of 255 that decodes as 250 still passes.
        int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Color.blue(c) > 240 && Color.red(c) < 16 && Color.green(c) < 16;
    }

    @Test
    public void newHeadImageIsShownAndUploaded() throws Exception {
        MainActivity main = Accounts.signInFresh(host, "pw1234");
        MineFragment mine = Accounts.mineTab(main);
        String photo = AppSettings.getUserPhoto();
        MyDataActivity data = openProfile(main);
        data.findViewById(R.id.mydata_headimg).performClick();
        // Gives the chooser time to be shown before its rows are read.
        host.runUntil(MyDataActivity.class, 500);
        pickFromGallery(data, picture());

        // Exactly one file must be in the headimg directory, and it must be the 800x800 crop of
        // the 1200x900 pick.
        File[] taken = new File(AppEnvironment.getStorageDir() + "/.bookandz/headimg").listFiles();
        assertEquals(1, taken.length);
        Bitmap cropped = BitmapFactory.decodeFile(taken[0].getPath());
        assertEquals(800, cropped.getWidth());
        assertEquals(800, cropped.getHeight());
        // The stored photo URL changes once the upload is done, after which the Mine tab's image
        // is expected to turn blue too.
        assertTrue(Accounts.until(() -> !AppSettings.getUserPhoto().equals(photo), 10_000));
        assertTrue(Accounts.until(() -> blue(mine.headImageView), 10_000));
        assertTrue(blue(data.findViewById(R.id.myself_data_headimg_iv)));
        String login = Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + AppSettings.getUserPhone() + "&password=pw1234");
        assertEquals(AppSettings.getUserPhoto(), Accounts.field(login, "photo"));
        // The file the server holds must equal the local cropped file byte for byte.
        byte[] stored = Accounts.bytes(AppSettings.getUserPhoto());
        assertArrayEquals(Files.readAllBytes(taken[0].toPath()), stored);
    }

    @Test
    public void headImageNeedsTheCameraAndASession() throws Exception {
        MainActivity main = Accounts.signInFresh(host, "pw1234");
        MyDataActivity data = openProfile(main);
        String photo = AppSettings.getUserPhoto();

        // The camera permission refused: nothing to choose from.
        data.findViewById(R.id.mydata_headimg).performClick();
        // The permission result is delivered directly, with request code 3 and a denial, so the
        // toast shows and no chooser is created.
        data.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要相机权限！请到设置中打开", ShadowToast.getTextOfLatestToast());
        assertNull(data.getSupportFragmentManager().findFragmentByTag("takephoto"));

        // Allowed: a photo taken with the camera, but the session has ended on the server (4001).
        Accounts.call("GET", "uc/logout?token=" + AppSettings.cachedToken);
        data.findViewById(R.id.mydata_headimg).performClick();
        host.runUntil(MyDataActivity.class, 500);
        RecyclerView rows = rowsOf(data);
        rows.getChildAt(TakePhotoPopup.FROM_CAMERA - 1).findViewById(R.id.ll_take_photo_item).performClick();
        Intent capture = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File shot = picture();
        // Reads of the capture's EXTRA_OUTPUT URI through the content resolver return the blue
        // PNG, so the app finds a picture where the camera writes it.
        shadowOf(data.getContentResolver()).registerInputStreamSupplier(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                () -> { try { return new FileInputStream(shot); } catch (Exception e) { throw new IllegalStateException(e); } });
        // The result carries no data intent, because the picture is read from the EXTRA_OUTPUT
        // URI.
        shadowOf(data).receiveResult(capture, Activity.RESULT_OK, null);
        assertNotNull(host.runUntil(LoginActivity.class, 10_000));
        assertEquals("登入过期，请重新登入", ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppSettings.displayMode);
        // The upload was refused with the ended session, so the stored photo URL is unchanged.
        assertEquals(photo, AppSettings.getUserPhoto());
    }
}
