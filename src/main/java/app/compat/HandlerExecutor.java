/*
 * Adapts an Android Handler to java.util.concurrent.Executor by posting each task to the Handler's
 * queue. Both modes take the same path.
 */
package app.compat;

import android.os.Handler;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {

  public final int mode;

  public final Handler handler;

  public HandlerExecutor(Handler handler, int mode) {
    this.mode = mode;
    this.handler = handler;
  }

  @Override // java.util.concurrent.Executor
  public final void execute(Runnable runnable) {
    switch (this.mode) {
      case 0:
        // A null task fails right away with NullPointerException instead of being posted.
        Objects.requireNonNull(runnable);
        // post returns false when the Handler's Looper is quitting. The task would then never run,
        // so the executor throws instead of dropping it silently.
        if (!this.handler.post(runnable)) {
          throw new RejectedExecutionException(this.handler + " is shutting down");
        }
        return;
      default:
        Objects.requireNonNull(runnable);
        if (!this.handler.post(runnable)) {
          throw new RejectedExecutionException(this.handler + " is shutting down");
        }
        return;
    }
  }
}
