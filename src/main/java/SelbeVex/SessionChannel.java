package SelbeVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * A channel over a connected socket. A reader thread passes incoming data to the listener, then
 * the end of stream, and closes the channel.
 */
class SessionChannel
{
    private Socket socket;
    private int localId;
    private int remoteId;
    private ChannelListener listener;
    private boolean closed;

    public SessionChannel(Socket socket, int localId, int remoteId)
    {
        this.socket = socket;
        this.localId = localId;
        this.remoteId = remoteId;
    }

    public void setListener(ChannelListener listener)
    {
        this.listener = listener;
    }

    public void start()
    {
        Thread reader = new Thread(this::read, "SessionChannel " + localId);
        reader.setDaemon(true);
        reader.start();
    }

    private void read()
    {
        byte[] buf = new byte[8192];
        try
        {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buf)) >= 0)
            {
                byte[] data = new byte[n];
                ByteUtil.copy(buf, 0, data, 0, n);
                listener.onData(data, false);
            }
            listener.onEof();
            close(false, false);
        }
        catch (IOException | ChannelException e)
        {
            // Reading stops with an error when the channel was closed under the reader.
            if (!isClosed())
            {
                listener.onError(-1, ErrorUtil.describe(e));
            }
        }
    }

    public void write(byte[] data)
    {
        try
        {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public int getLocalId()
    {
        return localId;
    }

    public int getRemoteId()
    {
        return remoteId;
    }

    private synchronized boolean isClosed()
    {
        return closed;
    }

    /**
     * Closes the socket once and tells the listener. A socket has no half-close or wait to offer,
     * so both flags close it the same way.
     */
    public void close(boolean force, boolean wait) throws ChannelException
    {
        synchronized (this)
        {
            if (closed)
            {
                return;
            }
            closed = true;
        }
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            throw new ChannelException(ErrorUtil.describe(e));
        }
        listener.onClose(0, "closed");
    }
}
