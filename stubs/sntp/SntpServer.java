package sntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.time.Instant;
import java.util.function.LongSupplier;

/**
 * Stand-in for the public time server that the app asks (SntpClient): a small SNTP server
 * (RFC 4330) on this machine that answers each request with this machine's clock, or with the
 * clock that a test gives it (nanoseconds since 1970). Start it with
 * {@code java -cp target/classes sntp.SntpServer [port]} and point the app at it with the system
 * properties photofinish.sntp.host and photofinish.sntp.port.
 */
public final class SntpServer implements AutoCloseable {
    private static final long SECONDS_1900_TO_1970 = 2_208_988_800L;

    private final DatagramSocket socket;
    private final LongSupplier clock;

    public SntpServer(int port) throws SocketException {
        this(port, () -> {
            Instant now = Instant.now();
            return now.getEpochSecond() * 1_000_000_000L + now.getNano();
        });
    }

    public SntpServer(int port, LongSupplier clock) throws SocketException {
        this.clock = clock;
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "sntp-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = nowNtp();
                // Version as asked, mode 4 (server); stratum 1, a primary reference.
                buffer[0] = (byte) ((buffer[0] & 0x38) | 4);
                buffer[1] = 1;
                // The client's transmit time comes back as the originate time.
                System.arraycopy(buffer, 40, buffer, 24, 8);
                write(buffer, 32, received);
                write(buffer, 40, nowNtp());
                socket.send(new DatagramPacket(buffer, buffer.length, request.getSocketAddress()));
            } catch (IOException e) {
                // Closed while waiting, or a bad packet: the next request is served anew.
            }
        }
    }

    /** The clock as an NTP timestamp: seconds since 1900 and a 32-bit fraction. */
    private long nowNtp() {
        long nanos = clock.getAsLong();
        long fraction = (nanos % 1_000_000_000L * 0x100000000L) / 1_000_000_000L;
        return ((nanos / 1_000_000_000L + SECONDS_1900_TO_1970) << 32) | fraction;
    }

    private static void write(byte[] buffer, int offset, long timestamp) {
        for (int i = 0; i < 8; i++) {
            buffer[offset + i] = (byte) (timestamp >>> (56 - 8 * i));
        }
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 123;
        new SntpServer(port);
        System.out.println("SNTP server on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
