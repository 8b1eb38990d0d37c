/*
 * Pins behaviour of the shared utilities: whole-day differences, second differences between
 * formatted times, MD5 signing, the 3DES parameter scheme, pinyin spelling, recursive folder
 * removal, log truncation and the ping-loss verdict. Each test feeds fixed inputs and compares the
 * result with a value worked out by hand or with an independent JCE decryption.
 */
package com.brivitor.global.utils;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the utils that logins, prompts, sorting and storage checks rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 60L * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void getDaySubCountsWholeDaysSoTheWifiPromptReturnsOnTheFifthDay() {
        long stamp = 1_600_000_000_000L;
        // One millisecond short of five days still counts as 4, so getDaySub drops partial days.
        assertEquals(4, DateUtil.getDaySub(stamp, stamp + 5 * 24 * HOUR - 1));
        assertEquals(5, DateUtil.getDaySub(stamp, stamp + 5 * 24 * HOUR));
    }

    @Test
    public void evaluateDateDiffGivesSecondsBetweenTimesOfGetCurrentNetworkTime() {
        String in = DateUtil.getCurrentNetworkTime();
        assertEquals(0, DateUtil.evaluateDateDiff(in, in));
        // The first time minus the second: 1 h 2 min 3 s is 3600 + 120 + 3 = 3723 seconds.
        assertEquals(3723, DateUtil.evaluateDateDiff("2020-01-02 01:02:03", "2020-01-02 00:00:00"));
    }

    @Test
    public void evaluateDateDiffIsMinusOneForAMissingOrForeignTime() {
        assertEquals(-1, DateUtil.evaluateDateDiff(null, "2020-01-02 00:00:00"));
        // A millisecond stamp doesn't match the date format, so the result is -1 rather than an
        // exception.
        assertEquals(-1, DateUtil.evaluateDateDiff("2020-01-02 00:00:00", "1577923200000"));
    }

    @Test
    public void md5IsLowerCaseHexAndEncodeSignsWithKeyMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.stringToMD5("abc"));
        // md5 of {"token":"t"} followed by Constants.key_md5
        assertEquals("b1c840895e5a3b18866771758d71e6f7", MD5Util.encode("{\"token\":\"t\"}"));
    }

    @Test
    public void get3DesDecryptsWithTheDocumentedScheme() throws Exception {
        // The non-ASCII character checks that the plaintext is encoded as UTF-8.
        String json = "{\"token\":\"tök-1\"}";
        long timeStamp = 1_700_000_000_123L;
        String params = TripleDesUtil.get3DES(json, timeStamp);
        // The output must be one line, since the decoder below rejects line breaks.
        assertFalse(params.contains("\n"));

        // The key is Constants.key followed by the decimal timestamp. DESedeKeySpec uses its first
        // 24 bytes.
        byte[] key = (Constants.key + timeStamp).getBytes(StandardCharsets.UTF_8);
        // The IV is the first 8 bytes of Constants.iv followed by the timestamp.
        byte[] iv = Arrays.copyOf((Constants.iv + timeStamp).getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)),
                new IvParameterSpec(iv));
        byte[] plain = cipher.doFinal(java.util.Base64.getDecoder().decode(params));
        assertEquals(json, new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void pinyinSpellsChineseAndKeepsOtherCharacters() {
        // Latin letters keep their case and digits pass through unchanged.
        assertEquals("weixinQQ2", HanziToPinYin.getPingYin("微信QQ2"));
        // The ü sound is spelled as v.
        assertEquals("lv", HanziToPinYin.getPingYin("绿"));
    }

    @Test
    public void deleteDirRemovesTheFolderWithItsTree() throws Exception {
        // The tree has files at two depths, so deleteDir must empty subfolders before it removes
        // them.
        File root = folder.newFolder("PNG");
        File sub = new File(root, "a/b");
        assertTrue(sub.mkdirs());
        assertTrue(new File(sub, "icon.png").createNewFile());
        assertTrue(new File(root, "top.png").createNewFile());

        assertTrue(FileUtils.deleteDir(root.getPath()));
        assertFalse(root.exists());
    }

    @Test
    public void clearInfoForFileEmptiesAWritableFileAndFailsWithoutAFolder() throws Exception {
        File log = new File(folder.getRoot(), "test.log");
        FileWriter writer = new FileWriter(log);
        writer.write("old");
        writer.close();

        // The file exists and is writable, so it is truncated to zero bytes and true is returned.
        assertTrue(FileUtils.clearInfoForFile(log.getPath()));
        assertEquals(0, log.length());
        // The parent folder doesn't exist, so the call returns false and creates nothing.
        assertFalse(FileUtils.clearInfoForFile(new File(folder.getRoot(), "missing/test.log").getPath()));
    }

    /** The ping verdict adds the losses of the three public hosts: 2% + 20% + 20% is a poor line. */
    @Test
    public void parsePingAddsTheLossOfEachPublicHost() {
        StringBuilder content = new StringBuilder();
        // Four summary lines, one per host, where only the loss percentage varies. The fourth line
        // always has 0%.
        for (int loss : new int[]{2, 20, 20, 0}) {
            content.append("10 packets transmitted, 9 received, ").append(loss).append("% packet loss, time 9012ms\r\n");
        }
        assertEquals("0", com.gc.NetWork.parsePing(content.toString()));
        // Replacing both 20% losses leaves 2 + 0 + 0 = 2%, which flips the verdict from "0" to
        // "1".
        assertEquals("1", com.gc.NetWork.parsePing(content.toString().replace(" 20%", " 0%")));
    }
}
