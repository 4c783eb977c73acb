/*
 * Stand-in, not the diagnostic platform's library: a plain replacement for the platform's link to
 * the vehicle interface (VCI) and the EDC7 engine controller behind it, so that the run-up test
 * screen can run without the devices. It takes the VCI's frames, B5 length-high length-low 30
 * request checksum, and answers a few KWP2000 requests from its own state in the VCI's framing,
 * 5B length-high length-low 30 answer checksum.
 */
package com.priralio.diagcom.management;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class DiagServiceComProtocol {

    private final Map<Integer, byte[]> mLocalIdData = new HashMap<>();
    private final ArrayDeque<Byte> mReceived = new ArrayDeque<>();
    private boolean mLinkCut = false;

    /** Sets the data bytes that the controller gives for a local id; 0x80 holds the flags byte. */
    public synchronized void setLocalIdData(int localId, byte... data) {
        mLocalIdData.put(localId, data);
    }

    /** Cuts the link: frames are still taken, but nothing answers. */
    public synchronized void cutLink() {
        mLinkCut = true;
    }

    /** Sends one frame to the VCI; false when its head, length or checksum is wrong. */
    public synchronized boolean send(byte[] frame) {
        int length = frame.length - 5;
        if (length < 1 || (frame[0] & 0xff) != 0xB5 || frame[3] != 0x30
                || ((frame[1] & 0xff) << 8 | frame[2] & 0xff) != length
                || frame[frame.length - 1] != checksum(frame, frame.length - 1)) {
            return false;
        }
        if (mLinkCut) {
            return true;
        }
        byte[] answer = answer(frame[4] & 0xff, length > 1 ? frame[5] & 0xff : 0);
        byte[] reply = new byte[answer.length + 5];
        reply[0] = 0x5B;
        reply[1] = (byte) (answer.length >> 8);
        reply[2] = (byte) answer.length;
        reply[3] = 0x30;
        System.arraycopy(answer, 0, reply, 4, answer.length);
        reply[reply.length - 1] = checksum(reply, reply.length - 1);
        for (byte b : reply) {
            mReceived.add(b);
        }
        notifyAll();
        return true;
    }

    /**
     * Reads up to count received bytes into buffer from offset, waiting at most timeoutMs for
     * them all, and returns how many it read.
     */
    public synchronized int read(byte[] buffer, int offset, int count, int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            for (long left = timeoutMs; mReceived.size() < count && left > 0;
                    left = end - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int n = Math.min(count, mReceived.size());
        for (int i = 0; i < n; i++) {
            buffer[offset + i] = mReceived.poll();
        }
        return n;
    }

    /** The controller's KWP2000 answer to a service id and its first parameter. */
    private byte[] answer(int sid, int lid) {
        byte[] data = mLocalIdData.get(lid);
        byte[] flags = mLocalIdData.get(0x80);
        switch (sid) {
            case 0x21: // ReadDataByLocalIdentifier
                if (data == null || data.length == 0) {
                    return new byte[] {0x7F, 0x21, 0x31};
                }
                byte[] answer = new byte[data.length + 2];
                answer[0] = 0x61;
                answer[1] = (byte) lid;
                System.arraycopy(data, 0, answer, 2, data.length);
                return answer;
            case 0x31: // StartRoutineByLocalIdentifier: only with no start condition failing
                if (flags != null && flags.length > 0 && flags[0] != 0) {
                    return new byte[] {0x7F, 0x31, 0x22};
                }
                return new byte[] {0x71, (byte) lid};
            case 0x32: // StopRoutineByLocalIdentifier
                return new byte[] {0x72, (byte) lid};
            default:
                return new byte[] {0x7F, (byte) sid, 0x11};
        }
    }

    private static byte checksum(byte[] bytes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i] & 0xff;
        }
        return (byte) sum;
    }
}
