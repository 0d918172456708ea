/*
 * Asks an NTP server for the time in one SNTP exchange and hands the result to a GetNtpTimeNotify.
 * getNtpTime runs the work through RequestThreads. requestTime sends a 48-byte client packet
 * stamped with the phone's clock, checks that the answer is a server reply echoing that stamp, and
 * adds the computed offset to the time the answer arrived. Any failure yields 0, which the caller
 * receives either as it is or replaced by the phone's time, depending on the constructor flag.
 */
package com.draratro.seconddisplay.common.ntp;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.RequestThreads;
import com.draratro.seconddisplay.common.unr.RequestThreads.RequestWork;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Client that asks an NTP server for the current time, over SNTP (RFC 4330): one request datagram,
 * one answer, the time corrected by half the round trip.
 */
public class NtpClient {

    /**
     * Receives the result of getNtpTime.
     */
    public interface GetNtpTimeNotify {
        /** The time in milliseconds since 1970; 0 when the server could not tell it. */
        void onGetTimeNotify(long time);

        void onCancelNotify();
    }

    private static final String LOG_TAG = NtpClient.class.getSimpleName();
    /** The NTP server's host:port, a system property with this default. */
    public static final String NTP_ADDRESS_PROPERTY = "seconddisplay.ntp";
    private static final String DEFAULT_NTP_ADDRESS = "pool.ntp.org:123";
    private static final int TIMEOUT_MILLIS = 3000;
    private static final int PACKET_SIZE = 48;
    /** Leap indicator 0, version 3, mode 3 (client). */
    private static final int CLIENT_MODE_HEADER = 0x1B;
    /**
     * Expected value of the mode bits, the low three bits of the answer's first byte, for a server
     * reply.
     */
    private static final int SERVER_MODE = 4;
    /**
     * Byte offsets of the 64-bit timestamps: transmit, receive, and originate (the client's
     * transmit time echoed back by the server).
     */
    private static final int TRANSMIT_OFFSET = 40;
    private static final int RECEIVE_OFFSET = 32;
    private static final int ORIGINATE_OFFSET = 24;
    /** Seconds from the NTP era (1900) to the Unix epoch (1970). */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final boolean mUseSystemTimeOnFailure;
    /**
     * cancelThread can find a request id only in this same instance.
     */
    private final RequestThreads mRequests = new RequestThreads();

    /**
     * With useSystemTimeOnFailure, a server that can't be reached answers the phone's own time;
     * otherwise it answers 0.
     */
    public NtpClient(boolean useSystemTimeOnFailure) {
        mUseSystemTimeOnFailure = useSystemTimeOnFailure;
    }

    /**
     * Requests the time; the result arrives on the UI thread. Returns the request id for
     * cancelThread.
     */
    public int getNtpTime(final GetNtpTimeNotify notify) {
        return mRequests.startRequest("ntp", new RequestWork() {
            public Runnable run(int requestId) {
                long time = requestTime();
                // requestTime reports any failure as 0, which is replaced here by the phone's
                // clock when the flag is on.
                final long result = time == 0 && mUseSystemTimeOnFailure
                        ? System.currentTimeMillis() : time;
                return new Runnable() {
                    public void run() {
                        notify.onGetTimeNotify(result);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Cancels the request while it is in flight: its caller gets onCancelNotify on the UI thread
     * and no time. An id that has ended is ignored.
     */
    public void cancelThread(int threadId) {
        mRequests.cancelThread(threadId);
    }

    /** One SNTP exchange; the server's time in ms, 0 when it can't be had. */
    private static long requestTime() {
        String address = System.getProperty(NTP_ADDRESS_PROPERTY, DEFAULT_NTP_ADDRESS);
        // The port follows the last colon. With no colon, colon is -1 and substring throws a
        // RuntimeException, caught below as a failure that answers 0.
        int colon = address.lastIndexOf(':');
        DatagramSocket socket = null;
        try {
            InetAddress host = InetAddress.getByName(address.substring(0, colon));
            int port = Integer.parseInt(address.substring(colon + 1));
            socket = new DatagramSocket();
            // receive waits at most 3 seconds; a timeout is an IOException and answers 0.
            socket.setSoTimeout(TIMEOUT_MILLIS);
            byte[] buffer = new byte[PACKET_SIZE];
            buffer[0] = CLIENT_MODE_HEADER;
            long sent = System.currentTimeMillis();
            // Only the transmit timestamp is filled in; the server echoes it back as the originate
            // timestamp, which ties the answer to this request.
            writeTimestamp(buffer, TRANSMIT_OFFSET, sent);
            socket.send(new DatagramPacket(buffer, buffer.length, host, port));
            DatagramPacket answer = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
            socket.receive(answer);
            long received = System.currentTimeMillis();
            byte[] data = answer.getData();
            // Both sides go through readTimestamp on the same bytes, so the check compares exactly
            // what was sent, with no rounding from the millisecond conversion.
            if (answer.getLength() < PACKET_SIZE || (data[0] & 0x7) != SERVER_MODE
                    || readTimestamp(data, ORIGINATE_OFFSET) != readTimestamp(buffer,
                            TRANSMIT_OFFSET)) {
                DevLog.w(LOG_TAG, "not an answer to this request");
                return 0;
            }
            long serverReceive = readTimestamp(data, RECEIVE_OFFSET);
            long serverTransmit = readTimestamp(data, TRANSMIT_OFFSET);
            // The clock offset: the mean of the two legs' differences.
            long offset = ((serverReceive - sent) + (serverTransmit - received)) / 2;
            DevLog.d(LOG_TAG, "offset " + offset + " ms");
            // For example, sent 1000, server receive 1600, server transmit 1610 and received 1100
            // give offset (600 + 510) / 2 = 555. The result is 1655: the server's 1610 plus half
            // of the 90 ms spent on the network.
            return received + offset;
        } catch (IOException | RuntimeException e) {
            DevLog.w(LOG_TAG, "no time from " + address + ": " + e);
            return 0;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /** Reads an NTP timestamp (seconds since 1900, 32.32 fixed point) as Unix ms. */
    private static long readTimestamp(byte[] data, int offset) {
        long seconds = readUnsigned32(data, offset);
        long fraction = readUnsigned32(data, offset + 4);
        // For example, a fraction of 0x80000000 is half a second: (2^31 × 1000) >>> 32 = 500 ms.
        // The product stays below 2^42, so the long cannot overflow.
        return (seconds - SECONDS_1900_TO_1970) * 1000 + (fraction * 1000L >>> 32);
    }

    private static long readUnsigned32(byte[] data, int offset) {
        return ((data[offset] & 0xFFL) << 24) | ((data[offset + 1] & 0xFFL) << 16)
                | ((data[offset + 2] & 0xFFL) << 8) | (data[offset + 3] & 0xFFL);
    }

    private static void writeTimestamp(byte[] data, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        // For example, 500 ms becomes 500 × 2^32 / 1000 = 2^31; multiplying first keeps the ratio
        // from truncating to 0.
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            // Written most significant byte first, as NTP expects; the byte cast keeps only the
            // low 32 bits of seconds.
            data[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            data[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }
}
