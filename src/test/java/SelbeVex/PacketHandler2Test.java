/*
 * Connects a SessionChannel to a local server socket and drives a PacketHandler2 through it. The
 * tests check the framing of outgoing packets, the delivery of an incoming frame split over
 * several writes, and that the close event is reported only once. The handler is both the
 * channel's listener and the sender, and a test listener turns each delivered packet and each
 * close into a string on a queue that the test polls.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(20)
class PacketHandler2Test {
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    Socket peer;
    SessionChannel channel;

    PacketHandler2 connect(ServerSocket server) throws Exception {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        peer = server.accept();
        peer.setSoTimeout(5000);
        // The ids 3 and 7 given to the channel come back as localId and remoteId with each
        // delivered packet.
        channel = new SessionChannel(socket, 3, 7);
        PacketHandler2 handler = new PacketHandler2(new PacketListener() {
            public void onPacket(byte[] data, int localId, int remoteId) {
                events.add(new String(data) + " " + localId + " " + remoteId);
            }

            public void onClose(int code, String reason) {
                events.add("close");
            }
        }, channel);
        channel.setListener(handler);
        channel.start();
        return handler;
    }

    /**
     * Returns null after five seconds without an event, so the check that follows fails instead of
     * hanging.
     */
    String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    void packetOutAndSplitAnswerIn() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A 300-byte packet goes out behind a two-byte length, high byte first: 300 is 0x012C,
            // so the first bytes are 1 and 0x2C, and the last byte, 5, lands at index 301.
            byte[] packet = new byte[300];
            packet[299] = 5;
            connect(server).sendPacket(packet);
            byte[] got = new byte[302];
            new DataInputStream(peer.getInputStream()).readFully(got);
            assertEquals(1, got[0]);
            assertEquals(0x2C, got[1]);
            assertEquals(5, got[301]);

            OutputStream out = peer.getOutputStream();
            // A length of 6 arrives split, first the zero high byte and then the low byte with
            // abc, and def follows. The listener gets abc and def as separate packets, then close,
            // and the peer reads end of stream.
            for (String part : new String[] {"\0", "\6abc", "def"}) {
                out.write(part.getBytes());
                out.flush();
                // The pauses make separate reads on the channel side likely.
                Thread.sleep(100);
            }
            assertEquals("abc 3 7", next());
            assertEquals("def 3 7", next());
            assertEquals("close", next());
            assertEquals(-1, peer.getInputStream().read());
        }
    }

    @Test
    void endOfStreamClosesOnce() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            connect(server);
            // End of stream from the peer reports close.
            peer.close();
            assertEquals("close", next());
            // A later local close must not report close a second time.
            channel.close(false, false);
            assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        }
    }
}
