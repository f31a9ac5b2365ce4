/*
 * Wraps an okio sink so that the first IOException thrown by close, flush or write is caught,
 * recorded and passed to the onException callback rather than thrown to the caller. After that,
 * the shared hasErrorOccurred flag turns close and flush into no-ops and makes write discard its
 * bytes, so callers can keep writing without checking for failure.
 */
package app.cache;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

/**
 * Forwards to the delegate until the first IOException, which is passed to onException;
 * after that all calls are ignored and written data is skipped.
 */
public class FaultHidingSink extends ForwardingSink{
  /**
   * Set on the first caught IOException and never cleared; each method checks it before touching
   * the delegate.
   */
  private boolean hasErrorOccurred;
  private final Function1 onException;

  public FaultHidingSink(Sink delegate, Function1 onException) {
    super(delegate);
    Intrinsics.checkNotNullParameter(delegate, "delegate");
    Intrinsics.checkNotNullParameter(onException, "onException");
    this.onException = onException;
  }

  public void close() {
    if (this.hasErrorOccurred) {
      return;
    }
    try {
      super.close();
    } catch (IOException e) {
      this.hasErrorOccurred = true;
      this.onException.invoke(e);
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
      this.onException.invoke(e);
    }
  }

  public void write(Buffer source, long byteCount) throws IOException {
    Intrinsics.checkNotNullParameter(source, "source");
    if (this.hasErrorOccurred) {
      // Skipping still consumes byteCount bytes from source, just as a successful write would, so
      // the caller's buffer does not keep growing.
      source.skip(byteCount);
      return;
    }
    try {
      super.write(source, byteCount);
    } catch (IOException e) {
      this.hasErrorOccurred = true;
      this.onException.invoke(e);
    }
  }
}
