package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Patches a palette PNG in a byte array, then rewrites the PLTE chunk's CRC before decoding it.
 */
public final class PngPatcher
{
  private byte []data;
  private int dataOffset, alphaOffset, pixelCount;

  public final void patchPng(byte []theData, int theOffset, byte []theAlpha)
  {
    // The caller's array is written in place and kept by reference, so that array is what gets
    // decoded.
    for (int i = 0; i < theAlpha.length; i++)
    {
      theData[theOffset+i] = theAlpha[i];
    }
    data = theData;
    int i = 8, length = 0;
    // Starts after the 8-byte PNG signature. Without a PLTE chunk the scan runs off the array and
    // throws.
    while (data[i+4] != 80 || data[i+5] != 76 || data[i+6] != 84 || data[i+7] != 69) // look for PLTE chunk
    {
      i += readBigEndianInt(i) + 8 + 4; // skip data size, chunk, data and CRC
    }
    length = readBigEndianInt(i);
    pixelCount = length / 3; // each palette entry is 3 bytes (RGB)
    dataOffset = i + 8; // skip data size and chunk
    // This offset is the PLTE chunk's CRC slot, which createImage overwrites.
    alphaOffset = i + 8 + length; // skip data size, chunk and palette data
  }

  public final Image createImage()
  {
    // The CRC covers the 4-byte chunk type plus palette data. For example, 16 entries give 52
    // bytes.
    int checksum = Checksum.crc(data, dataOffset - 4, pixelCount * 3 + 4);
    data[alphaOffset] = (byte)(checksum >>> 24);
    data[alphaOffset + 1] = (byte)(checksum >> 16);
    data[alphaOffset + 2] = (byte)(checksum >> 8);
    data[alphaOffset + 3] = (byte)checksum;
    Image image = Image.createImage(data, 0, data.length);
    // The buffer is dropped, so each patchPng allows only one createImage.
    data = null;
    return image;
  }

  private int readBigEndianInt(int i)
  {
    return ((data[i] & 255) << 24) | ((data[i+1] & 255) << 16) | ((data[i+2] & 255) << 8) | (data[i+3] & 255);
  }
}
