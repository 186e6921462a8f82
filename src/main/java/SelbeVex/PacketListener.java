package SelbeVex;

/**
 * Receives the packets that arrive on a channel, and its close.
 */
interface PacketListener
{
    void onPacket(byte[] data, int localId, int remoteId);

    void onClose(int code, String reason);
}
