/*
 * Writes into the ByteBuffer held in buffer; buffer must be assigned before any write, and writing
 * past its remaining space makes put throw BufferOverflowException.
 */
package app.callbacks;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class ByteBufferOutputStream extends OutputStream {
  public ByteBuffer buffer;

  @Override
  public final synchronized void write(int b) {
    this.buffer.put((byte) b);
  }

  @Override
  public final synchronized void write(byte[] bytes, int offset, int length) {
    this.buffer.put(bytes, offset, length);
  }
}
