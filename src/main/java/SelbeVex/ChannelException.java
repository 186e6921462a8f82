package SelbeVex;

/**
 * A session channel that could not be written or closed.
 */
class ChannelException extends Exception
{
    public ChannelException(String message)
    {
        super(message);
    }
}
