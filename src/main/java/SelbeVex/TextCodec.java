package SelbeVex;

import java.nio.charset.StandardCharsets;

/**
 * Turns rendered bytes back into text.
 */
class TextCodec
{
    static String decode(byte[] data)
    {
        return new String(data, StandardCharsets.UTF_8);
    }
}
