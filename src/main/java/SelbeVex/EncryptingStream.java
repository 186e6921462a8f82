/*
 * Buffers input bytes in an array one block long and passes full blocks through a cipher engine,
 * then runs doFinal on whatever is still buffered. The constructor sets the cipher's direction and
 * mode and calls reset. reset clears the buffer and builds the engine from key and IV only when no
 * engine is active. writeByte and update fill the buffer, and doFinal returns the final output and
 * resets again.
 */
package SelbeVex;

import javax.crypto.Cipher;

public class EncryptingStream extends CipherStream
{
    private BlockCipher cipher;
    private CipherEngine engine;
    private byte[] key,iv;
    private byte[] buffer;
    private int bufferPos;

    private EncryptingStream() { }
    public EncryptingStream(BlockCipher cipher,byte[] key) throws CryptoException
    {
        // Uses a new 16-byte array as the IV, half the block size as macSize, and mode 3.
        this(cipher,key,new byte[16],cipher.getBlockSize()/2,3);
    }
    public EncryptingStream(BlockCipher cipher,byte[] key,byte[] iv,int macSize,int mode) throws CryptoException
    {
        // macSize is not declared here, so it is a field of the parent class.
        this.macSize=macSize;
        this.cipher=cipher;
        this.cipher.setDirection(Cipher.ENCRYPT_MODE);
        this.cipher.setMode(mode);
        this.key=key;
        this.iv=iv;
        // The buffer holds the block size divided by 8 bytes, so a block size of 128 gives a
        // 16-byte buffer.
        buffer=new byte[cipher.getBlockSize()/8];
        reset();
    }

    @Override
    public void reset() throws CryptoException
    {
        bufferPos=0;
        for (int i = 0; i < buffer.length; i++)
        {
        buffer[i]=0x00;
        }
        // An engine that is still active is kept across resets, so reset clears only the buffered
        // bytes.
        if (engine==null||!engine.isActive()) engine=cipher.init(key,iv);
    }

    public void writeByte(byte b) throws CryptoException
    {
        // A full buffer is processed only when another byte arrives, so a buffer that ends exactly
        // full is left for doFinal.
        if (bufferPos==buffer.length)
        {
            try
                {
                // The engine writes its output over the buffer in place.
                engine.update(buffer,0,buffer.length,buffer,0);
                }
            catch (Exception e)
                {
                throw new CryptoException(e.toString());
                }
            bufferPos=0;
        }
        buffer[bufferPos++]=b;
    }

    @Override
    protected void update(byte b[],int offset,int numBytes) throws CryptoException
    {
        int bufferSize=buffer.length;
        // Example with a 16-byte buffer, bufferPos 10 and 40 input bytes: 6 bytes fill the buffer,
        // which is processed; the loop processes 16 bytes (34 left, then 18 left), and the last 2
        // bytes are buffered with bufferPos 2.
        int availableSpace=bufferSize-bufferPos;
        if (numBytes>availableSpace)
        {
            // First grab the current buffer and process it:
            System.arraycopy(b,offset,buffer,bufferPos,availableSpace);
            try
                {
                engine.update(buffer,0,bufferSize,buffer,0);
                }
            catch (Exception e)
                {
                throw new CryptoException(e.toString());
                }
            bufferPos=0;
            numBytes-=availableSpace;
            offset+=availableSpace;
            // Now process the rest of the buffer (if it's big enough):
            while (numBytes>bufferSize)
            {
                try
                    {
                    engine.update(b,offset,bufferSize,buffer,0);
                    numBytes-=bufferSize;
                    offset+=bufferSize;
                    }
                catch (Exception e)
                    {
                    throw new CryptoException(e.toString());
                    }
            }
        }
        // Enter whatever is left into the buffer:
        System.arraycopy(b,offset,buffer,bufferPos,numBytes);
        bufferPos+=numBytes;
    }

    @Override
    protected byte[] doFinal() throws CryptoException
    {
        byte[] bytes;
        try
            {
            bytes=engine.doFinal(buffer,0,bufferPos);
            }
        catch (Exception e)
            {
            throw new CryptoException(e.toString());
            }
        // When the buffer was exactly full, only the first buffer-length bytes of the final output
        // are kept.
        if (bufferPos==cipher.getBlockSize()/8)
            {
            // Keep only a single block of the result.
            byte[] cipherText=new byte[cipher.getBlockSize()/8];
            System.arraycopy(bytes,0,cipherText,0,cipherText.length);
            bytes=cipherText;
            }
        // Resetting here lets the same stream start a new message after doFinal.
        reset();
        return bytes;
    }
}
