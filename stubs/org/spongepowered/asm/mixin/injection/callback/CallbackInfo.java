// Stand-in for Mixin's CallbackInfo: carries the cancelled flag of an injected callback.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(boolean cancellable) {
        this.cancellable = cancellable;
    }

    /**
     * There is no isCancelled here, so the flag is never read.
     */
    public void cancel() {
        if (!cancellable) throw new IllegalStateException("callback is not cancellable");
        cancelled = true;
    }
}
