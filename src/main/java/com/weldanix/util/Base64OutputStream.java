/*
 * Base64-encodes bytes written to it onto the wrapped stream, packing up to three bytes into an
 * int and emitting four alphabet characters per group. close flushes a partial group with '='
 * padding and then closes the wrapped stream.
 */
package com.weldanix.util;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64OutputStream extends OutputStream {
	private OutputStream out = null;

	private int buffer = 0;
	private int bufferedCount = 0;

	private int lineLength = 0;
	private int lineMax = 0;

	public Base64OutputStream(OutputStream out, int lineMax) {
		this.out = out;
		this.lineMax = lineMax;
	}

	@Override
	public final void write(final int b) throws IOException {
		// Byte n lands at bit 16-8n, so three bytes fill the low 24 bits in order.
		this.buffer |= ((b & 0xff) << (16 - (bufferedCount << 3)));
		this.bufferedCount++;
		if (bufferedCount == 3) {
			flushBlock();
		}
	}

	@Override
	public final void close() throws IOException {
		flushBlock();
		out.close();
	}

	protected final void flushBlock() throws IOException {
		if (this.bufferedCount > 0) {

			// Breaks come only when lineLength equals lineMax exactly, so wrapping needs a
			// multiple of 4 such as 76; a lineMax of 0 disables wrapping.
			if (lineMax > 0 && this.lineLength == this.lineMax) {
				out.write("\r\n".getBytes());
				this.lineLength = 0;
			}

			// Shifting left and then unsigned right isolates one 6-bit index, here bits 18-23.
			char c1 = Base64Constants.alphabet.charAt(buffer << 8 >>> 26);
			char c2 = Base64Constants.alphabet.charAt(buffer << 14 >>> 26);
			char c3 = bufferedCount < 2 ? Base64Constants.padding
					: Base64Constants.alphabet.charAt(buffer << 20 >>> 26);
			char c4 = bufferedCount < 3 ? Base64Constants.padding
					: Base64Constants.alphabet.charAt(buffer << 26 >>> 26);

			out.write(c1);
			out.write(c2);
			out.write(c3);
			out.write(c4);
			lineLength += 4;

			bufferedCount = 0;
			buffer = 0;
		}
	}
}
