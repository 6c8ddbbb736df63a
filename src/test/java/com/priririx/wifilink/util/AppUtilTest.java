/*
 * Robolectric tests of AppUtil's byte and channel helpers, and of FileUtil's log path, which
 * depends on a value in the default shared preferences.
 */
package com.priririx.wifilink.util;

import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void bytePairsDecodeBigEndianAndUnsigned() {
        // Each byte pair becomes (high << 8) | low, read unsigned: {1, 2} gives 258, {FF, FF}
        // gives 65535, and {0, 0x80} gives 128.
        assertArrayEquals(new int[]{258, 65535, 128},
                AppUtil.convertBytetoArray(new byte[]{1, 2, (byte) 0xFF, (byte) 0xFF, 0, (byte) 0x80}, 0));
        // With 1 as the second argument, only the first pair, 258, is expected from four bytes.
        assertArrayEquals(new int[]{258}, AppUtil.convertBytetoArray(new byte[]{1, 2, 3, 4}, 1));
    }

    @Test
    public void onlyTenValuesCountAsTenChannels() {
        // Exactly 10 values count as 10 channels; both 18 and 20 values are expected to count as
        // 16.
        assertEquals(10, AppUtil.getSensorCount(new int[10]));
        assertEquals(16, AppUtil.getSensorCount(new int[18]));
        assertEquals(16, AppUtil.getSensorCount(new int[20]));
    }

    @Test
    public void logPathFallsBackToTheAppFolderWhenNoneIsChosen() {
        // With no stored path and with an empty one, the result is the app log folder plus a
        // separator; a set path such as /logs also gets the separator appended.
        assertEquals(FileUtil.APP_LOG_PATH + File.separator, FileUtil.getAppLogPath(RuntimeEnvironment.getApplication()));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ApplicationConstants.USERLOGPATH, "").commit();
        assertEquals(FileUtil.APP_LOG_PATH + File.separator, FileUtil.getAppLogPath(RuntimeEnvironment.getApplication()));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ApplicationConstants.USERLOGPATH, "/logs").commit();
        assertEquals("/logs" + File.separator, FileUtil.getAppLogPath(RuntimeEnvironment.getApplication()));
    }
}
