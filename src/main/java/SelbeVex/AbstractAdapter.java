package SelbeVex;

/**
 * A ResultListener whose callbacks do nothing, for subclasses that need only some of them.
 */
abstract class AbstractAdapter implements ResultListener {
  public void onStatus(int type, String response, String callbackUrl) {
  }

  public void onBinaryReadFlag(byte[] binary, String objectId, String fileNameWithoutExtension, String extension, boolean moreChunks) {
  }

  public void onBinaryRead(byte[] binary, String objectId, String fileNameWithoutExtension, String extension, int outOf1000, int chunksRead) {
  }
}
