package SelbeVex;

/**
 * A cipher that could not be set up or failed while it ran.
 */
public class CryptoException extends Exception
{
    public CryptoException(String message)
    {
        super(message);
    }
}
