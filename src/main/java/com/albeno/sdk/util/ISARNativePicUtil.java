/*
 * Declares native bindings that transform and merge image files named by path, plus pure-Java
 * helpers that pack a byte array into opaque ARGB color ints.
 */
package com.albeno.sdk.util;

public class ISARNativePicUtil {

	   public static native void rgb2gray(String pathIn,String pathOut);

	   public static native int combineBitmap(String path0, String path1, String outpath);

	   public static native int combineBottomBitmap(String path0, String path1, String outpath);

	   public static native int combineWeatherBitmap(String path0, String path1, String outpath);

	   public static native int combineWeatherBitmapAll(String path0, String path1, String path2, String path3, String outpath);

	   public static int convertByteToInt(byte data) {
	           // Yields the byte as unsigned 0 to 255; for example byte -1 gives 15*16+15 = 255.
	           int heightBit = (int) ((data >> 4) & 0x0F);
	           int lowBit = (int) (0x0F & data);
	           return heightBit * 16 + lowBit;
	   }

	   public static int[] covertByteToColor(byte[] data)
	   {
	       int[] color = null;

	       // Empty input returns null rather than an empty array.
	       if (data.length == 0)
	       {
	           return color;
	       }

	       // 一个int 4个字节，一个byte 1个字节，3:4
	       int dataLength = data.length;
	       boolean alpha = false;
	       // 循环创建需要赋的值
	       if (dataLength % 3 != 0) {
	           alpha = true;
	       }
	       // One color per full RGB triple, plus one if bytes remain; 7 bytes give 2+1 = 3 colors.
	       color = new int[dataLength / 3 + (alpha ? 1 : 0)];

	       // 赋值
	       if (!alpha) { // 不需要补位
	           for (int index = 0; index < color.length; index++)
	           {
	               // Alpha is always 0xFF; bytes 3i, 3i+1 and 3i+2 become red, green and blue.
	               color[index] = (0xFF << 24)
	                       | (convertByteToInt(data[index * 3]) << 16)
	                       | (convertByteToInt(data[index * 3 + 1]) << 8)
	                       | (convertByteToInt(data[index * 3 + 2]));
	           }
	       } else {
	           // 从0到count - 1
	           for (int index = 0; index < color.length - 1; index++) {
	               color[index] = (0xFF << 24)
	                       | (convertByteToInt(data[index * 3]) << 16)
	                       | (convertByteToInt(data[index * 3 + 1]) << 8)
	                       | (convertByteToInt(data[index * 3 + 2]));
	           }
	           // 最后
	           color[color.length - 1] = 0xFF << 24;
	       }
	       return color;
	   }

}
