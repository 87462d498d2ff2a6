/*
 * Writes values through PreferenceHelper's secure calls and reads them back after init with the
 * test Application. It checks strings, a boolean, removal and the contains check.
 */
package cn.com.teldadex.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void secureValuesSurviveTheirEncoding() {
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        // "\n" encrypts to bytes below 0x10 too: each must keep its two hex digits
        for (int i = 0; i < 40; i++) {
            // The index changes each value, so each read proves the last write to the same key
            // took its place.
            String value = "token-" + i + "\n";
            PreferenceHelper.putSecureString("userkey", value);
            // With the default of null, a missing entry fails the check instead of matching.
            assertEquals(value, PreferenceHelper.getSecureString("userkey", null));
        }
        PreferenceHelper.putSecureBoolean("isLogined", true);
        assertTrue(PreferenceHelper.getSecureBoolean("isLogined", false));
        PreferenceHelper.removeSecure("isLogined");
        // After removal the key must be gone, not just hold a default value.
        assertFalse(PreferenceHelper.containsSecureKey("isLogined"));
    }
}
