package com.priralio.edc7runuptestservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.priralio.diagcom.management.DiagServiceComProtocol;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The example start: does the part of the diagnostic platform that hosts the run-up test screen.
 * It launches TestingActivity, hands in the link stand-in from stubs/ with the controller's values
 * from the file that -Dinput names, clicks 开始测试 and, once 完成打火 is enabled, 完成打火, and
 * prints what the screen shows. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunUpExample {

    @Test
    public void run() throws Exception {
        DiagServiceComProtocol link = new DiagServiceComProtocol();
        // Each line is a local id, then its data bytes, all in hex; e.g. "74 01 F4" gives id 0x74
        // the bytes 01 F4.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("input")))) {
            String[] hex = line.trim().split("\\s+");
            // A blank line splits into one empty string; lines starting with # are comments.
            if (hex[0].isEmpty() || hex[0].startsWith("#")) {
                continue;
            }
            byte[] data = new byte[hex.length - 1];
            for (int i = 1; i < hex.length; i++) {
                data[i - 1] = (byte) Integer.parseInt(hex[i], 16);
            }
            link.setLocalIdData(Integer.parseInt(hex[0], 16), data);
        }
        TestingActivity activity = Robolectric.buildActivity(TestingActivity.class).setup().get();
        activity.SetTestServiceComObj(link);
        clickAndWait(activity.startTestBtn);
        System.out.println("开始测试: " + ShadowToast.getTextOfLatestToast());
        if (activity.completeFireBtn.isEnabled()) {
            // Counted first, so a toast from completing the fire is printed only if one was
            // actually shown.
            int toasts = ShadowToast.shownToastCount();
            clickAndWait(activity.completeFireBtn);
            for (int i = 0; i < activity.contentViews.size(); i++) {
                // Field i shows the value for local id 0x74 + i.
                System.out.printf("0x%X: %s%n", 0x74 + i, activity.contentViews.get(i).getText());
            }
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("完成打火: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** Clicks a button, waits for the worker thread that it starts, then runs the screen's messages. */
    static void clickAndWait(View button) throws InterruptedException {
        // Snapshot first, so only the threads the click started are joined, each for at most 60 s.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        button.performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(60_000);
            }
        }
        // The worker posts its results to the main looper; idling runs them so the views and
        // toasts are up to date.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
