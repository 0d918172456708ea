/*
 * Stand-in for the NTP server that the app asks for the time before it shares. It is not an NTP
 * server's software: a small loopback server, written from the app's NtpClient, that answers
 * SNTP (RFC 4330) with this machine's clock and prints each request.
 *
 * Wire format: SNTP over UDP. A 48-byte client request (mode 3) is answered with a 48-byte server
 * datagram (mode 4, stratum 1, reference "STND"), whose originate timestamp is the request's
 * transmit timestamp and whose receive and transmit timestamps are the machine's clock.
 */
package com.draratro.seconddisplay.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

/**
 * A loopback server that stands in for the NTP server.
 */
public class NtpStandIn {

    private static final String LOG_PREFIX = "[ntp stand-in] ";
    private static final int PACKET_SIZE = 48;
    private static final int CLIENT_MODE = 3;
    private static final int SERVER_MODE = 4;
    /** Seconds from the NTP era (1900) to the Unix epoch (1970). */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final DatagramSocket mSocket;

    /** Starts the stand-in on 127.0.0.1, on an ephemeral port when port is 0. */
    public NtpStandIn(int port) throws IOException {
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                port));
        Thread thread = new Thread(this::serve, "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
        log("listening: udp " + getAddress());
    }

    /** The address the app's NTP setting points at, as host:port. */
    public String getAddress() {
        return "127.0.0.1:" + mSocket.getLocalPort();
    }

    public void stop() {
        mSocket.close();
    }

    private void serve() {
        byte[] buffer = new byte[PACKET_SIZE];
        while (!mSocket.isClosed()) {
            DatagramPacket request = new DatagramPacket(buffer, buffer.length);
            try {
                mSocket.receive(request);
                long now = System.currentTimeMillis();
                if (request.getLength() < PACKET_SIZE || (buffer[0] & 0x7) != CLIENT_MODE) {
                    log("not an SNTP request from " + request.getSocketAddress());
                    continue;
                }
                byte[] answer = new byte[PACKET_SIZE];
                // Leap indicator 0, the request's version, server mode.
                answer[0] = (byte) ((buffer[0] & 0x38) | SERVER_MODE);
                answer[1] = 1;
                System.arraycopy("STND".getBytes(StandardCharsets.US_ASCII), 0, answer, 12, 4);
                System.arraycopy(buffer, 40, answer, 24, 8);
                // The reference timestamp here is the time the request came in, where a real
                // server gives the time its clock was last set or corrected.
                writeTimestamp(answer, 16, now);
                writeTimestamp(answer, 32, now);
                writeTimestamp(answer, 40, System.currentTimeMillis());
                mSocket.send(new DatagramPacket(answer, answer.length,
                        request.getSocketAddress()));
                log("time asked by " + request.getSocketAddress() + ": "
                        + Instant.ofEpochMilli(now));
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                log("request failed: " + e);
            }
        }
    }

    private static void writeTimestamp(byte[] data, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            data[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }

    private static void log(String message) {
        System.out.println(LOG_PREFIX + message);
    }
}
