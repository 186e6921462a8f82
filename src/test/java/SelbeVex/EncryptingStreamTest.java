/*
 * Checks EncryptingStream, a MAC built on AES in CBC mode, against a direct javax.crypto
 * computation in which the expected tag is the last cipher block of the data, sometimes cut short.
 * Data goes in through write or writeByte, and finish returns the tag. One stream object is reused
 * across several messages, so finish must leave it ready for the next one.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class EncryptingStreamTest {
    /**
     * These sixteen bytes give AES-128; the tests expect a key of another length, such as five
     * bytes, to fail with CryptoException.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes();

    /** The last block of AES/CBC computed directly: no padding for whole blocks, else PKCS5. */
    static byte[] lastBlock(byte[] data, byte[] iv) throws Exception {
        // Empty input does not count as whole, so it gets one full block of PKCS5 padding and
        // still has a block to take; 20 bytes are padded to 32, and the tag is bytes 16 to 31.
        boolean whole = data.length > 0 && data.length % 16 == 0;
        Cipher c = Cipher.getInstance(whole ? "AES/CBC/NoPadding" : "AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] out = c.doFinal(data);
        return Arrays.copyOfRange(out, out.length - 16, out.length);
    }

    @Test
    void macIsTheCbcLastBlockCutToHalfAndStreamIsReusable() throws Exception {
        EncryptingStream s = new EncryptingStream(new BlockCipher("AES"), KEY);
        // The lengths cover empty input, a partial block, exactly one block, one block plus four
        // bytes, and exactly two blocks.
        for (int n : new int[] {0, 5, 16, 20, 32}) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) data[i] = (byte) (i * 7 + 1);
            // With two arguments, the stream is expected to use a zero IV and an 8-byte tag, which
            // is half of the 16-byte block.
            byte[] want = Arrays.copyOf(lastBlock(data, new byte[16]), 8);
            s.write(data);
            assertArrayEquals(want, s.finish(), "write " + n);
            for (byte b : data) s.writeByte(b);
            assertArrayEquals(want, s.finish(), "writeByte " + n);
        }
    }

    @Test
    void ivAndFullMacSize() throws Exception {
        byte[] iv = new byte[16];
        iv[3] = 9;
        // A MAC size of 128 bits returns the whole last block.
        EncryptingStream s = new EncryptingStream(new BlockCipher("AES"), KEY, iv, 128, 3);
        byte[] data = new byte[40];
        // Writes of 10 and then 30 bytes must match one 40-byte computation, so the stream has to
        // carry the partial block from one call to the next; the 40 bytes are padded to 48.
        s.write(Arrays.copyOf(data, 10));
        s.write(Arrays.copyOfRange(data, 10, 40));
        assertArrayEquals(lastBlock(data, iv), s.finish());
    }

    @Test
    void badKeyOrModeFails() {
        assertThrows(CryptoException.class, () -> new EncryptingStream(new BlockCipher("AES"), new byte[5]));
        assertThrows(CryptoException.class,
                () -> new EncryptingStream(new BlockCipher("AES"), KEY, new byte[16], 64, 1));
    }
}
