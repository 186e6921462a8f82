/*
 * Receives status notices that carry a type, response text and callback URL, and receives byte
 * chunks of a read object identified by id and file name.
 */
package SelbeVex;

public interface ResultListener {
  void onStatus(int type, String response, String callbackUrl);
  void onBinaryReadFlag(byte[] binary, String objectId, String fileNameWithoutExtension, String extension, boolean moreChunks);
  void onBinaryRead(byte[] binary, String objectId, String fileNameWithoutExtension, String extension, int outOf1000, int chunksRead);
}
