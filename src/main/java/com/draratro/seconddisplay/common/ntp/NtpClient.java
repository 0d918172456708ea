package com.draratro.seconddisplay.common.ntp;

/**
 * Client that asks an NTP server for the current time.
 */
public class NtpClient {

    /**
     * Receives the result of getNtpTime.
     */
    public interface GetNtpTimeNotify {
        void onGetTimeNotify(long time);

        void onCancelNotify();
    }

    public NtpClient(boolean flag) {
        throw new UnsupportedOperationException();
    }

    /**
     * Requests the time; returns the request id for cancelThread.
     */
    public int getNtpTime(GetNtpTimeNotify notify) {
        throw new UnsupportedOperationException();
    }

    public void cancelThread(int threadId) {
        throw new UnsupportedOperationException();
    }
}
