/*
 * Encrypts a mixed-script password with one 32-hex-digit key and checks that decrypting with that
 * key gives it back, that another key does not, and that the GB2312 pair round-trips Chinese text.
 */
package com.hikvision.encryptelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Wi-Fi password cipher (native AESUtils) round-trips through its Java side. */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class AESUtilsTest {

    @Test
    public void encryptThenDecryptGivesThePasswordBack() {
        String key = "00112233445566778899aabbccddeeff";
        String password = "Wi-Fi 密码 12345678";
        // The cipher text must differ from the input, so a call that returns its argument
        // unchanged fails here.
        String encrypted = AESUtils.AESEncrypt(password, key);
        assertNotEquals(password, encrypted);
        assertEquals(password, AESUtils.AESDecrypt(encrypted, key));
        // The second key is the first key's bytes in reverse order, so a cipher that ignored the
        // key would still pass the two lines above but fail this one.
        assertNotEquals(password, AESUtils.AESDecrypt(encrypted, "ffeeddccbbaa99887766554433221100"));
        assertEquals("车载", AESUtils.AESDecryptGB2312(AESUtils.AESEncryptGB2312("车载", key), key));
    }
}
