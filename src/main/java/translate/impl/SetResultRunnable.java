/*
 * Runnable that completes the stored TaskCompletionSource with a null Void result after reading a
 * static flag it does not use.
 */
package translate.impl;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class SetResultRunnable implements Runnable {
  public final TaskCompletionSource source;

  public SetResultRunnable(TaskCompletionSource source) {
    this.source = source;
  }

  @Override
  public final void run() {
      int flag = com.google.mlkit.nl.translate.internal.b_2.f;
      this.source.e((Void)null);
  }
}
