package com.priralio.edc7runuptestservice;

import com.priralio.diagcom.management.DiagServiceComProtocol;

import java.util.Arrays;

/**
 * KWP2000 services of the run-up test, sent over the link to the vehicle interface (VCI) that the
 * platform hands in, framed as KwpDiagServiceMacro describes.
 */
public class KwpDiagService {

    /** Local identifier of the run-up test routine, for StartRoutine (0x31) and StopRoutine (0x32). */
    static final int RUN_UP_TEST_ROUTINE_ID = 0x01;

    /**
     * One shared instance, so a link set from any screen replaces it for every caller.
     */
    private static final KwpDiagService sInstance = new KwpDiagService();

    private DiagServiceComProtocol mComProtocol = null;

    public static KwpDiagService instance() {
        return sInstance;
    }

    public void setComProtocol(DiagServiceComProtocol comProtocol) {
        mComProtocol = comProtocol;
    }

    /** Asks the controller to start the run-up test; true only on a positive answer. */
    public boolean startTest() {
        return request(0x31, RUN_UP_TEST_ROUTINE_ID, null) == KwpDiagServiceMacro.ERROR_EPI_OK;
    }

    /** Reads the data behind a local id into inOutBuf from index 0. */
    public int readDataByLocalId(int lid, KwpDiagServiceMacro.ParaInOutBuf inOutBuf) {
        return request(0x21, lid, inOutBuf);
    }

    /** The value of the first two data bytes behind a local id, or -1 when the read fails. */
    public float readNumByLocalId(int lid) {
        KwpDiagServiceMacro.ParaInOutBuf para = new KwpDiagServiceMacro.ParaInOutBuf();
        if (readDataByLocalId(lid, para) != KwpDiagServiceMacro.ERROR_EPI_OK) {
            return -1;
        }
        return para.numOfTwoLengthWithStartIndex(0);
    }

    /** Ends the run-up test. */
    public int stopTest() {
        return request(0x32, RUN_UP_TEST_ROUTINE_ID, null);
    }

    /**
     * Sends the KWP request sid id and checks the answer, sid + 0x40 id data; the data goes to
     * inOutBuf when one is given.
     */
    private synchronized int request(int sid, int id, KwpDiagServiceMacro.ParaInOutBuf inOutBuf) {
        // Read once, since setComProtocol is not synchronized: send and both reads then use the
        // same link.
        DiagServiceComProtocol link = mComProtocol;
        // Head, length high 0, length low 2 (only sid and id are counted), K-line marker, sid, id,
        // and a checksum slot.
        byte[] frame = {(byte) KwpDiagServiceMacro.PC_2_VCI_COMMAND_MSG, 0, 2,
                (byte) KwpDiagServiceMacro.KLINE_DIAG_MSG, (byte) sid, (byte) id, 0};
        // The checksum covers the first six bytes, head included.
        frame[6] = checksum(frame, 6);
        if (link == null || !link.send(frame)) {
            return KwpDiagServiceMacro.ERROR_EPI_SEND_DATA_FAILED;
        }
        // The header is read first, to learn how many bytes follow.
        byte[] rx = new byte[KwpDiagServiceMacro.RX_HEAD_BYTE];
        if (link.read(rx, 0, rx.length, KwpDiagServiceMacro.TIME_OUT) < rx.length) {
            return KwpDiagServiceMacro.ERROR_EPI_RETURN_DATA_TIMEOUT;
        }
        if ((rx[0] & 0xff) != KwpDiagServiceMacro.VCI_2_PC_COMMAND_MSG
                || rx[3] != KwpDiagServiceMacro.KLINE_DIAG_MSG) {
            return KwpDiagServiceMacro.ERROR_EPI_RETURN_DATA_FAILED;
        }
        // Big-endian, e.g. 00 04 gives 4.
        int length = (rx[1] & 0xff) << 8 | rx[2] & 0xff;
        // Keeps the header just read and makes room for the data and the closing checksum.
        rx = Arrays.copyOf(rx, length + KwpDiagServiceMacro.RX_HEAD_ADD_CHECKSUM_BYTE);
        int rest = length + 1;
        if (link.read(rx, KwpDiagServiceMacro.RX_HEAD_BYTE, rest, KwpDiagServiceMacro.TIME_OUT) < rest) {
            return KwpDiagServiceMacro.ERROR_EPI_RETURN_DATA_TIMEOUT;
        }
        // Covers header and data alike.
        if (rx[rx.length - 1] != checksum(rx, rx.length - 1)) {
            return KwpDiagServiceMacro.ERROR_EPI_RETURN_DATA_CS;
        }
        int answerSid = rx[KwpDiagServiceMacro.RX_HEAD_BYTE] & 0xff;
        // Checked before the length and sid tests, so a 7F answer yields its own code.
        if (answerSid == KwpDiagServiceMacro.ERR_DIAG_NEGATIVE_RESPONSE) {
            return KwpDiagServiceMacro.ERR_DIAG_NEGATIVE_RESPONSE;
        }
        // An answer needs at least its sid and the echoed id; this also keeps the copy length
        // below from going negative.
        if (length < 2 || answerSid != sid + 0x40) {
            return KwpDiagServiceMacro.ERROR_EPI_RETURN_DATA_FAILED;
        }
        if (inOutBuf != null) {
            // The data follows the answer sid and the echoed id; inOutBuf.inOutBuf must hold
            // length - 2 bytes.
            inOutBuf.inOutBufLength = length - 2;
            System.arraycopy(rx, KwpDiagServiceMacro.RX_HEAD_BYTE + 2, inOutBuf.inOutBuf, 0, length - 2);
        }
        return KwpDiagServiceMacro.ERROR_EPI_OK;
    }

    /** The low byte of the sum of the first count bytes. */
    private static byte checksum(byte[] bytes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i] & 0xff;
        }
        // E.g. a sum of 0x1F5 gives 0xF5.
        return (byte) sum;
    }
}
