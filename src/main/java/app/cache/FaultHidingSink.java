package app.cache;

import a8.j_2;

import a9.b0_2;
import a9.f_2;
import a9.k_2;

import java.io.IOException;

import z7.l_2;

/**
 * Forwards to the delegate until the first IOException, which is passed to onException;
 * after that all calls are ignored and written data is skipped.
 */
public class FaultHidingSink extends k_2{
  private boolean hasErrorOccurred;
  private final l_2 onException;

  public FaultHidingSink(b0_2 delegate, l_2 onException) {
    super(delegate);
    j_2.g(delegate, "delegate");
    j_2.g(onException, "onException");
    this.onException = onException;
  }

  public void close() {
    // After a failure the delegate is not closed again.
    if (this.hasErrorOccurred) {
      return;
    }
    try {
      super.close();
    } catch (IOException e) {
      // The flag is set before the callback, so calls made from inside it are already ignored;
      // onException fires at most once.
      this.hasErrorOccurred = true;
      this.onException.d(e);
    }
  }

  public void flush() {
    if (this.hasErrorOccurred) {
      return;
    }
    try {
      super.flush();
    } catch (IOException e) {
      this.hasErrorOccurred = true;
      this.onException.d(e);
    }
  }

  public void write(f_2 source, long byteCount) {
    j_2.g(source, "source");
    if (this.hasErrorOccurred) {
      // The source is still consumed so callers see the bytes as taken.
      source.skip(byteCount);
      return;
    }
    try {
      super.write(source, byteCount);
    } catch (IOException e) {
      this.hasErrorOccurred = true;
      this.onException.d(e);
    }
  }
}
