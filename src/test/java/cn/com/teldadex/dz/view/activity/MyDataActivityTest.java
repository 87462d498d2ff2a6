package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 32: the profile screen opened from the Mine tab of a personal session. */
@RunWith(RobolectricTestRunner.class)
public class MyDataActivityTest {

    private final AppHost host = new AppHost();

    @After
    public void putExpiryBack() {
        Accounts.orgExpired();
    }

    private MyDataActivity openProfile(MainActivity main) {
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
        assertEquals("示例单位", text(data, R.id.myself_data_org_et));

        ((EditText) data.findViewById(R.id.myself_data_nickname_et)).setText("王五");
        ((EditText) data.findViewById(R.id.myself_data_email_et)).setText("wangwu@mail.example");
        data.findViewById(R.id.myself_data_gender_layout).performClick();
        PopupWindow gender = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        gender.getContentView().findViewById(R.id.gender_women).performClick();
        assertEquals("女", text(data, R.id.myself_data_gender_tv));
        data.findViewById(R.id.someTv).performClick();
        assertTrue(Accounts.until(data::isFinishing, 10_000));

        MyDataActivity again = openProfile(main);
        assertEquals("王五", text(again, R.id.myself_data_nickname_et));
        assertEquals("女", text(again, R.id.myself_data_gender_tv));
        assertEquals("wangwu@mail.example", text(again, R.id.myself_data_email_et));
        String login = Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=pw1234");
        assertEquals("王五", Accounts.field(login, "userName"));
        assertEquals("1", Accounts.field(login, "sex"));
        assertEquals("wangwu@mail.example", Accounts.field(login, "email"));
    }

    @Test
    public void refusedProfileStaysUnsaved() {
        MainActivity main = Accounts.signInFresh(host, "pw1234");
        String phone = AppSettings.getUserPhone();
        String token = AppSettings.cachedToken;
        MyDataActivity data = openProfile(main);
        EditText name = data.findViewById(R.id.myself_data_nickname_et);
        EditText email = data.findViewById(R.id.myself_data_email_et);

        // A malformed email is refused on the phone.
        email.setText("wangwu@");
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
        assertEquals(2, AppSettings.displayMode);
        String login = Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=pw1234");
        assertEquals(phone, Accounts.field(login, "userName"));
    }
}
