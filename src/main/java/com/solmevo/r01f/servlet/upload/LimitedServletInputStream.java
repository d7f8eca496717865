package com.solmevo.r01f.servlet.upload;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * Wraps a servlet input stream so that no more than the expected number of bytes are read.
 */
public class LimitedServletInputStream
	  extends ServletInputStream {

	private ServletInputStream in;

	private int totalExpected;

	private int totalRead = 0;

	public LimitedServletInputStream(final ServletInputStream newIn,
						   final int newTotalExpected) {
		in = newIn;
		totalExpected = newTotalExpected;
	}

	public int readLine(final byte[] b,final int off,final int len)
	    throws IOException {
		// Each read asks for no more than the bytes still expected, e.g. 100 expected, 90 read and
		// len 50 requests at most 10.
		int left = totalExpected - totalRead;
		
		if (left <= 0) {
			return -1;
		}

		int result = in.readLine(b, off, Math.min(left, len));
		
		// A 0 or -1 from the wrapped stream leaves the count unchanged.
		if (result > 0) totalRead += result;
		
		return result;
	}

	public int read()
	    throws IOException {
		
		// Once totalExpected bytes are consumed, -1 is returned without touching the wrapped
		// stream.
		if (totalRead >= totalExpected) {
			return -1;
		}

		int result = in.read();
		
		if (result != -1) totalRead++;
		
		return result;
	}

	public int read(final byte[] b, final int off,final int len)
	    throws IOException {
		int left = totalExpected - totalRead;
		
		if (left <= 0) {
			return -1;
		}

		int result = in.read(b, off, Math.min(left, len));
		
		if (result > 0) totalRead += result;
		
		return result;
	}
	// Metodos de la API de servlets 3.1 (lectura no bloqueante): se pasan al stream envuelto
	public boolean isFinished() {
		return totalRead >= totalExpected || in.isFinished();
	}
	public boolean isReady() {
		return in.isReady();
	}
	public void setReadListener(final javax.servlet.ReadListener readListener) {
		in.setReadListener(readListener);
	}
}
