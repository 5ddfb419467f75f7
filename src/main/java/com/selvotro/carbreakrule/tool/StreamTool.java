/*
 * Copies an input stream into a byte array in chunks of up to 1024 bytes until read returns -1.
 */
package com.selvotro.carbreakrule.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTool {
	/**
	 * 读出输入流中的全部字节
	 */
	public static byte[] getStreamBytes(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			// The caller's stream is closed even when reading fails.
			is.close();
		}
		return bos.toByteArray();
	}
}
