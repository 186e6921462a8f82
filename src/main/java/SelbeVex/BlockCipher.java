package SelbeVex;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher of javax.crypto by algorithm name, with a direction and a mode, that makes engines
 * for a key and an IV.
 */
public class BlockCipher
{
    private String algorithm;
    private int blockSize;
    private int direction;
    private int mode;

    public BlockCipher(String algorithm) throws CryptoException
    {
        this.algorithm=algorithm;
        try
            {
            blockSize=Cipher.getInstance(algorithm).getBlockSize()*8;
            }
        catch (Exception e)
            {
            throw new CryptoException(e.toString());
            }
    }

    /** The block size in bits. */
    public int getBlockSize()
    {
        return blockSize;
    }

    /** 1 encrypts, 2 decrypts, as javax.crypto.Cipher numbers them. */
    public void setDirection(int direction)
    {
        this.direction=direction;
    }

    /** 3 is CBC with PKCS5 padding, the one mode supported. */
    public void setMode(int mode)
    {
        this.mode=mode;
    }

    CipherEngine init(byte[] key,byte[] iv) throws CryptoException
    {
        if (mode!=3) throw new CryptoException("Unsupported cipher mode: "+mode);
        try
            {
            Cipher c=Cipher.getInstance(algorithm+"/CBC/PKCS5Padding");
            c.init(direction,new SecretKeySpec(key,algorithm),new IvParameterSpec(iv));
            return new CipherEngine(c);
            }
        catch (Exception e)
            {
            throw new CryptoException(e.toString());
            }
    }
}
