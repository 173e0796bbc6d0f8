/*
 * Runs a deferred reply on a MethodChannel result, picking the answer by mode: modes 0, 1 and 2
 * reply false, and any other mode replies true.
 */
package app.bluetooth;

import io.flutter.plugin.common.MethodChannel;

public final class BooleanReplyRunnable implements Runnable {
    public final int mode;
    public final MethodChannel.Result result;

    public BooleanReplyRunnable(MethodChannel.Result result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.result.success(false);
                return;
            case 1:
                this.result.success(false);
                return;
            case 2:
                this.result.success(false);
                return;
            // Any mode value outside 0 to 2, including negatives, ends up here.
            default:
                this.result.success(true);
                return;
        }
    }
}
