/*
 * Feeds JSON answers to UpgradeInfoParser.initialParse and checks what it keeps. ANSWER is a
 * success answer whose data object carries the main app's upgrade fields and one related app. The
 * other tests cover an error code, an answer without code or timestamp, and a null input.
 */
package com.letv.android.client.upgrade.core.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import com.letv.android.client.upgrade.bean.RelatedAppUpgradeInfo;
import com.letv.android.client.upgrade.bean.UpgradeInfo;
import com.letv.component.core.http.exception.DataIsNullException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeInfoParserTest {

    /**
     * Several JSON names map to getters with other names: filename to getAppName, silentdl to
     * getIsSilentDownload, relatedinfo to getRelatedInfoString and relatedapps to
     * getNeedUpgradeList. For the related app, upurl maps to getDownloadUrl and pkgname to
     * getPackageName.
     */
    private static final String ANSWER = "{\"code\":\"A000000\",\"timestamp\":1420000000,\"data\":{"
            + "\"version\":\"3.2.0\",\"upgrade\":1,\"uptype\":2,\"title\":\"发现新版本\",\"desc\":\"修复已知问题\","
            + "\"upurl\":\"http://app.example/disk.apk\",\"filename\":\"LetvDisk.apk\",\"silentdl\":1,\"silentinstall\":0,"
            + "\"relatedinfo\":\"同时安装\",\"relatedcheck\":1,\"relatedapps\":[{\"version\":\"1.0\","
            + "\"upurl\":\"http://app.example/video.apk\",\"pkgname\":\"com.letv.video\",\"filename\":\"video.apk\","
            + "\"silentdl\":0,\"silentinstall\":1,\"relatedtitle\":\"乐视视频\"}]}}";

    @Test
    public void successAnswerGivesUpgradeInfoWithRelatedApps() throws Exception {
        UpgradeInfoParser parser = new UpgradeInfoParser();
        UpgradeInfo info = (UpgradeInfo) parser.initialParse(ANSWER);

        // The timestamp is read from the top level of the answer and kept on the parser, not on
        // the result.
        assertEquals(1420000000L, parser.getTime_stamp());
        assertEquals("3.2.0", info.getVersion());
        assertEquals(1, info.getUpgrade());
        assertEquals(2, info.getUptype());
        assertEquals("发现新版本", info.getTitle());
        assertEquals("修复已知问题", info.getDesc());
        assertEquals("http://app.example/disk.apk", info.getUpurl());
        assertEquals("LetvDisk.apk", info.getAppName());
        assertEquals(1, info.getIsSilentDownload());
        assertEquals(0, info.getIsSilentInstall());
        assertEquals("同时安装", info.getRelatedInfoString());
        assertEquals(1, info.getRelatedcheck());
        assertEquals(1, info.getNeedUpgradeList().size());
        RelatedAppUpgradeInfo app = info.getNeedUpgradeList().get(0);
        assertEquals("1.0", app.getVersion());
        assertEquals("http://app.example/video.apk", app.getDownloadUrl());
        assertEquals("com.letv.video", app.getPackageName());
        assertEquals("video.apk", app.getAppName());
        assertEquals(0, app.getIsDownloadSilent());
        assertEquals(1, app.getIsInstallSlient());
        assertEquals("乐视视频", app.getRelatedTitle());
        // A parsed related app starts unselected.
        assertFalse(app.isSelect());
    }

    @Test
    public void errorCodeGivesNothingAndKeepsCodeAsMessage() throws Exception {
        UpgradeInfoParser parser = new UpgradeInfoParser();
        assertNull(parser.initialParse("{\"code\":\"E000000\",\"timestamp\":1420000000,\"data\":{\"version\":\"3.2.0\"}}"));
        // With a code other than the success one, the data is not parsed, and the parser's message
        // holds the SERVER_ERR constant.
        assertEquals(UpgradeBaseParser.CODE_STATE.SERVER_ERR, parser.getMessage());

        assertNull(new UpgradeInfoParser().initialParse("{\"data\":{\"version\":\"3.2.0\"}}"));
    }

    @Test(expected = DataIsNullException.class)
    public void missingAnswerIsRefused() throws Exception {
        // A null answer must raise DataIsNullException rather than return null.
        new UpgradeInfoParser().initialParse(null);
    }
}
