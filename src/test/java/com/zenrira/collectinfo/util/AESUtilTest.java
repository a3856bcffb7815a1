package com.zenrira.collectinfo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {

    @Test
    public void storedPasswordDecryptsWithItsKey() throws Exception {
        String key = AESUtil.generateSecretKey();
        String cipher = AESUtil.encrypt("pa55word", key);
        assertNotEquals("pa55word", cipher);
        assertEquals("pa55word", AESUtil.decrypt(cipher, key));
    }
}
