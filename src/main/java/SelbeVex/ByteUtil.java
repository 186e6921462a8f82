package SelbeVex;

/**
 * Copies ranges of byte arrays.
 */
class ByteUtil
{
    static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int len)
    {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }
}
