/*
 * Runs TestingActivity under Robolectric against the stub link and checks the toasts and fields
 * that each outcome of 开始测试 and 完成打火 leaves. setUp gives each test a fresh link and activity.
 * clickAndWait lets the worker thread finish and the main looper run before anything is read.
 */
package com.priralio.edc7runuptestservice;

import static com.priralio.edc7runuptestservice.RunUpExample.clickAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.priralio.diagcom.management.DiagServiceComProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {

    private static final String COMMUNICATION_FAILED = "通信失败请检查线路连接！";

    private final DiagServiceComProtocol link = new DiagServiceComProtocol();
    private TestingActivity activity;

    @Before
    public void setUp() {
        // TIME_OUT is static, so this shorter wait also holds for every later test in the run. It
        // keeps the cut-link tests short.
        KwpDiagServiceMacro.TIME_OUT = 100;
        for (int lid = 0x74; lid < 0x80; lid++) {
            // Gives 0x74 to 0x7F the bytes 01 F4 to 01 FF, so field i reads 500 + i. For example,
            // 0x7F gives 0x01FF, which is 511.
            link.setLocalIdData(lid, (byte) 0x01, (byte) (0xF4 + lid - 0x74));
        }
        activity = Robolectric.buildActivity(TestingActivity.class).setup().get();
        activity.SetTestServiceComObj(link);
    }

    private String start() throws InterruptedException {
        clickAndWait(activity.startTestBtn);
        return ShadowToast.getTextOfLatestToast();
    }

    private String field(int index) {
        return activity.contentViews.get(index).getText().toString();
    }

    @Test
    public void startPassesAndEnablesCompleteFire() throws Exception {
        assertEquals("打开点火锁10秒,然后点击完成打火", start());
        assertTrue(activity.completeFireBtn.isEnabled());
    }

    @Test
    public void startRefusedShowsFirstFlaggedReason() throws Exception {
        // Any nonzero flags byte under 0x80 makes the stub refuse StartRoutine, so 完成打火 stays
        // disabled.
        link.setLocalIdData(0x80, (byte) 0x41);
        assertEquals("电池电压过低", start());
        assertFalse(activity.completeFireBtn.isEnabled());
    }

    @Test
    public void startWithCutOrNoLinkShowsCommunicationFailure() throws Exception {
        // A cut link still takes the frame but never answers, so the read times out; a null link
        // fails at send. Both give the same message.
        link.cutLink();
        assertEquals(COMMUNICATION_FAILED, start());
        activity.SetTestServiceComObj(null);
        assertEquals(COMMUNICATION_FAILED, start());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void completeFireShowsValuesAndDashesForAnEmptyId() throws Exception {
        // An empty data array makes the stub answer 0x79 negatively, which shows as dashes in
        // field 5 (0x79 − 0x74).
        link.setLocalIdData(0x79);
        start();
        clickAndWait(activity.completeFireBtn);
        assertEquals("500 us", field(0));
        assertEquals(" --- ", field(5));
        assertEquals("511 us", field(11));
        // Only the toast from 开始测试 is counted, so 完成打火 adds none here.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void completeFireOverACutLinkShowsDashesAndExitFailure() throws Exception {
        start();
        link.cutLink();
        clickAndWait(activity.completeFireBtn);
        for (TextView view : activity.contentViews) {
            assertEquals(" --- ", view.getText().toString());
        }
        assertEquals("退出失败", ShadowToast.getTextOfLatestToast());
    }
}
