/*
 * Performs a single SNTP exchange over UDP and stores the results in offsetNanos and delayNanos,
 * which hold meaningful values only after syncClock returns true. Failures go to callback.onError
 * and make syncClock return false; this class never calls onResult. The static helpers convert
 * between the 64-bit NTP timestamp format (seconds since 1900 plus a 32-bit fraction) and
 * nanosecond counts.
 */
package app.core3;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class SntpClient{
    public final SntpCallback callback;

    /**
     * Host and port can be overridden with JVM system properties; otherwise the defaults shown are
     * used.
     */
    private static final int NTP_PORT = Integer.getInteger("photofinish.sntp.port", 123);
    private static final String HOST = System.getProperty("photofinish.sntp.host", "time.google.com");
    private static final int PACKET_LEN = 48;
    /**
     * Applies to receive(). A server that does not answer within 5 seconds produces a
     * SocketTimeoutException, which is reported through onError.
     */
    private static final int TIMEOUT_MS = 5000;

    private static final long EPOCH_DIFF = 2_208_988_800L; // 1970 → 1900

    public long offsetNanos;
    public long delayNanos;

    public SntpClient(SntpCallback callback) {
        this.callback = callback;
    }

    public interface SntpCallback {
        void onResult(Long offsetNanos, Long delayNanos);
        void onError(Exception e);
    }

    /**
     * Performs one SNTP request.
     * @return true if a response was received
     */
    public boolean syncClock() {
        DatagramSocket socket = null;

        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT_MS);

            InetAddress address = InetAddress.getByName(HOST);

            byte[] buffer = new byte[PACKET_LEN];
            DatagramPacket request =
                    new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            // Mode = client
            buffer[0] = 0x1B;

            // --- T0: send time (local) ---
            long t0Utc = System.nanoTime();
            // The send and receive moments are both read from elapsedRealtimeNanos, so t3Utc is
            // t0Utc advanced by the real elapsed interval.
            long t0Elapsed = SystemClock.elapsedRealtimeNanos();
            writeNtpTimestamp(buffer, t0Utc);

            socket.send(request);

            // --- receive response ---
            DatagramPacket response =
                    new DatagramPacket(buffer, buffer.length);
            // The response is read into the same buffer and overwrites the request bytes.
            socket.receive(response);

            // --- T3: receive time (local) ---
            long t3Elapsed = SystemClock.elapsedRealtimeNanos();
            long t3Utc = t0Utc + (t3Elapsed - t0Elapsed);

            // --- Parse NTP timestamps ---
            long t0 = readNtpTimestamp(buffer, 24); // originate, echoed by the server
            long t1 = readNtpTimestamp(buffer, 32); // server receive
            long t2 = readNtpTimestamp(buffer, 40); // server transmit

            // --- server time at T3 and round-trip delay ---
            long offsetNs = t3Utc + ((t2 - t3Utc) + (t1 - t0)) / 2;
            // Example in ms with t0 = 1000, t1 = 1040, t2 = 1050 and t3 = 1100. The delay is 100 -
            // 10 = 90, and the stored offset is 1100 + (-50 + 40) / 2 = 1095.
            long delayNs = (t3Utc - t0Utc) - (t2 - t1);

            this.offsetNanos = offsetNs;
            this.delayNanos = delayNs;

            return true;

        }catch (Exception e) {
            callback.onError(e);
        } finally {
            if (socket != null) {
                socket.close();
            }

        }
        return false;
    }

    // ---------- Helpers ----------

    public static long readNtpTimestamp(byte[] b, int offset) {
        long seconds = readUint32(b, offset);
        long fraction = readUint32(b, offset + 4);

        seconds -= EPOCH_DIFF;

        // The fraction is scaled by 1e9 / 2^32, so 0x80000000 gives 500,000,000 ns. Since the
        // fraction is below 2^32, fraction times 1e9 stays within the long range.
        long nanos =
                (seconds * 1_000_000_000L) +
                        (fraction * 1_000_000_000L) / 0x100000000L;

        return nanos;
    }

    public static void writeNtpTimestamp(byte[] b, long unixNanos) {
        // Splits the value into whole seconds and leftover nanoseconds, then shifts the seconds to
        // the 1900 epoch. It always writes the transmit-timestamp field at bytes 40 to 47,
        // whatever buffer is passed.
        long seconds = unixNanos / 1_000_000_000L;
        long nanos = unixNanos - seconds * 1_000_000_000L;

        seconds += EPOCH_DIFF;

        long fraction = (nanos * 0x100000000L) / 1_000_000_000L;

        // Transmit Timestamp (bytes 40–47)
        b[40] = (byte) (seconds >> 24);
        b[41] = (byte) (seconds >> 16);
        b[42] = (byte) (seconds >> 8);
        b[43] = (byte) seconds;

        b[44] = (byte) (fraction >> 24);
        b[45] = (byte) (fraction >> 16);
        b[46] = (byte) (fraction >> 8);
        b[47] = (byte) fraction;
    }

    public static long readUint32(byte[] b, int offset) {
        long byte0 = b[offset];
        long byte1 = b[offset + 1];
        long byte2 = b[offset + 2];
        long byte3 = b[offset + 3];

        // Java bytes are signed, so a negative byte is mapped into 128..255; for example, -1
        // (0xFF) becomes 127 + 128 = 255.
        byte0 = (byte0 & 0x80) == 0x80 ? (byte0 & 0x7F) + 0x80 : byte0;
        byte1 = (byte1 & 0x80) == 0x80 ? (byte1 & 0x7F) + 0x80 : byte1;
        byte2 = (byte2 & 0x80) == 0x80 ? (byte2 & 0x7F) + 0x80 : byte2;
        byte3 = (byte3 & 0x80) == 0x80 ? (byte3 & 0x7F) + 0x80 : byte3;

        // Assembled big-endian in a long, so the result always lies between 0 and 2^32 - 1.
        return (byte0 << 24) + (byte1 << 16) + (byte2 << 8) + byte3;
    }
}
