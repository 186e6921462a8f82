package SelbeVex;

/**
 * Receives what happens on a session channel: data, end of stream, errors, close and the rest.
 */
interface ChannelListener
{
    void onExtendedData(int stream, String data);

    void onSignal(String name, int value, String title);

    void onMessage(String data);

    void onPrompt(byte[] data, String name, String value, String desc, boolean[] flags);

    void onData(byte[] bytes, boolean fin);

    void onError(int err, String reason);

    void onClose(int code, String reason);

    void onEof();
}
