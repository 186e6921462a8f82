package SelbeVex;

/**
 * A stream that takes bytes through write and gives a MAC of them at finish, cut to macSize bits.
 */
public abstract class CipherStream
{
    protected int macSize;

    public abstract void reset() throws CryptoException;

    protected abstract void update(byte b[],int offset,int numBytes) throws CryptoException;

    protected abstract byte[] doFinal() throws CryptoException;

    public void write(byte[] data) throws CryptoException
    {
        update(data,0,data.length);
    }

    public byte[] finish() throws CryptoException
    {
        byte[] bytes=doFinal();
        byte[] mac=new byte[macSize/8];
        System.arraycopy(bytes,0,mac,0,mac.length);
        return mac;
    }
}
