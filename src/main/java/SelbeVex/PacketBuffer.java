/*
 * Collects packet bytes in the order they are written; toByteArray returns a copy of everything so
 * far without clearing the buffer.
 */
package SelbeVex;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of an outgoing packet.
 */
class PacketBuffer
{
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void putByte(byte b)
    {
        out.write(b);
    }

    public void putBytes(byte[] data)
    {
        out.write(data, 0, data.length);
    }

    public byte[] toByteArray()
    {
        return out.toByteArray();
    }
}
