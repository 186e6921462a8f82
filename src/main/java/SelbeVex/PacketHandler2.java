/*
 * Frames data for a session channel. Outgoing packets get a two-byte big-endian length prefix.
 * Incoming chunks first fill that prefix into remaining, and after that their bytes are handed to
 * the PacketListener together with the channel ids. Once the announced length has been delivered,
 * the channel is closed. sendPacket resets the shared header state, so it has to run before the
 * reply arrives. Close events are passed to the listener, and the other callbacks are ignored.
 */
package SelbeVex;

class PacketHandler2 implements ChannelListener
{
    private PacketListener connection;
    private SessionChannel channel;
    /**
     * Bytes of the current incoming packet still expected, built from the two header bytes.
     */
    private int remaining;
    /**
     * Number of header bytes read so far, from 0 to 2.
     */
    private int headerBytes;

    public PacketHandler2(PacketListener connection, SessionChannel channel)
    {
        this.connection = connection;
        this.channel = channel;
        remaining = 0;
        headerBytes = 0;
    }

    public void sendPacket(byte[] data)
    {
        remaining = 0;
        headerBytes = 0;
        PacketBuffer packet = new PacketBuffer();
        // Only the low 16 bits of the length fit in the prefix, so data longer than 65535 bytes
        // gets a wrapped length.
        packet.putByte((byte)((data.length >> 8) & 0xFF));
        packet.putByte((byte)(data.length & 0xFF));
        packet.putBytes(data);
        channel.write(packet.toByteArray());
    }

    @Override
    public void onExtendedData(int stream, String data)
    {
    }

    @Override
    public void onSignal(String name, int value, String title)
    {
    }

    @Override
    public void onMessage(String data)
    {
    }

    @Override
    public void onPrompt(byte[] data, String name, String value, String desc, boolean[] flags)
    {
    }

    @Override
    public void onData(byte[] bytes, boolean fin)
    {
        int offset = 0;
        // The first two bytes carry the big-endian packet length.
        while (headerBytes < 2 && offset < bytes.length)
        {
            headerBytes++;
            // The first header byte is shifted by 8 and the second by 0, so the bytes 0x01 and
            // 0x2C give 300.
            remaining |= ((0x00FF & bytes[offset]) << (8 * (2 - headerBytes)));
            offset++;
        }

        // A chunk made only of header bytes delivers nothing; its payload comes with the next
        // chunk.
        if (headerBytes == 2 && offset < bytes.length)
        {
            if (offset > 0)
            {
                // Drops the header bytes so that onPacket receives payload only.
                byte[] buf = new byte[bytes.length - offset];
                ByteUtil.copy(bytes, offset, buf, 0, buf.length);
                bytes = buf;
            }

            connection.onPacket(bytes, channel.getLocalId(), channel.getRemoteId());
            // Counts delivered bytes down, so the header arriving in one chunk and the payload in
            // later chunks still adds up.
            remaining -= bytes.length;

            // Closes the channel once the declared length has been delivered; errors from closing
            // are ignored.
            if (remaining <= 0)
            {
                try
                {
                    channel.close(false, false);
                }
                catch (ChannelException e)
                {
                }
            }
        }
    }

    @Override
    public void onError(int err, String reason)
    {
    }

    @Override
    public void onClose(int code, String reason)
    {
        connection.onClose(code, reason);
    }

    @Override
    public void onEof()
    {
    }
}
