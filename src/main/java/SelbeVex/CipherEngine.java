package SelbeVex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

/**
 * One run of an initialised javax.crypto cipher; it is no longer active once doFinal has run.
 */
class CipherEngine
{
    private Cipher cipher;
    private boolean active=true;

    CipherEngine(Cipher cipher)
    {
        this.cipher=cipher;
    }

    public int update(byte[] in,int offset,int length,byte[] out,int outOffset) throws GeneralSecurityException
    {
        return cipher.update(in,offset,length,out,outOffset);
    }

    public byte[] doFinal(byte[] in,int offset,int length) throws GeneralSecurityException
    {
        active=false;
        return cipher.doFinal(in,offset,length);
    }

    public boolean isActive()
    {
        return active;
    }
}
