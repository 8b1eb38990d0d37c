/*
 * Wraps a RandomAccessFile opened in read mode at a given offset and hands out chunks of up to
 * 512000 bytes from any position. getContent and write are synchronized because both move the
 * shared file pointer.
 */
package com.brivitor.global.upload;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccessI implements Serializable {
	RandomAccessFile file;

	public FileAccessI() throws IOException {
		this("", 0);
	}

	public FileAccessI(String fileName, long pos) throws IOException {
		file = new RandomAccessFile(fileName, "r");
		file.seek(pos);
	}

	public synchronized int write(byte[] b, int start, int len) {
		try {
			file.write(b, start, len);
		} catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
			return -1;
		}
		return len;

	}

	/**
	 * length is the number of bytes read, -1 at end of file, and stays 0 if an IOException occurs.
	 */
	public synchronized Detail getContent(long pos) {
		Detail detail = new Detail();
		detail.buffer = new byte[512000];
		try {
			file.seek(pos);
			detail.length = file.read(detail.buffer);
		} catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
		}
		return detail;
	}

	/**
	 * Returns 0 when the length can't be read.
	 */
	public long getFileLength() {
		Long len = 0L;
		try {
			len = file.length();
		} catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
		}
		return len;
	}

	/**
	 * Releases the file; an IOException is only printed.
	 */
	public void close() {
		try {
			file.close();
		} catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
		}
	}

	public class Detail {
		public byte[] buffer;
		public int length;

	}
}
