/*
 * Checks that request turns a controller's negative answer and a corrupted answer checksum into
 * their own error codes. It drives the shared KwpDiagService singleton through stub links.
 */
package com.priralio.edc7runuptestservice;

import static org.junit.Assert.assertEquals;

import com.priralio.diagcom.management.DiagServiceComProtocol;

import org.junit.Test;

public class KwpDiagServiceTest {

    @Test
    public void negativeAnswerAndWrongChecksumGiveTheirCodes() {
        KwpDiagService service = KwpDiagService.instance();
        // This link has no data set for any local id, so the stub answers 0x21 for 0x74 with the
        // negative answer 7F 21 31.
        service.setComProtocol(new DiagServiceComProtocol());
        assertEquals(KwpDiagServiceMacro.ERR_DIAG_NEGATIVE_RESPONSE,
                service.readDataByLocalId(0x74, new KwpDiagServiceMacro.ParaInOutBuf()));

        service.setComProtocol(new DiagServiceComProtocol() {
            @Override
            public synchronized int read(byte[] buffer, int offset, int count, int timeoutMs) {
                int n = super.read(buffer, offset, count, timeoutMs);
                // request reads the head at offset 0 and the rest of the frame at offset
                // RX_HEAD_BYTE, so only the second read is altered. The stop answer then fails its
                // checksum check.
                if (offset > 0) {
                    buffer[offset + n - 1]++; // the checksum, last of the frame
                }
                return n;
            }
        });
        assertEquals(KwpDiagServiceMacro.ERROR_EPI_RETURN_DATA_CS, service.stopTest());
    }
}
