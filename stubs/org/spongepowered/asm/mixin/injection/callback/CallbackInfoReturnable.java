// Stand-in for Mixin's CallbackInfoReturnable: a cancellable callback that carries a return value.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(boolean cancellable, R returnValue) {
        super(cancellable);
        this.returnValue = returnValue;
    }

    /**
     * There is no getReturnValue here, unlike Mixin's class.
     */
    public void setReturnValue(R returnValue) {
        cancel();
        this.returnValue = returnValue;
    }
}
