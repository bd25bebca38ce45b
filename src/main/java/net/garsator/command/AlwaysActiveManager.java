/*
 * Activation policy for an RPC method that is always active but visible only when a terminal
 * client controller exists and has disabled neither the method's group nor its name; setRpcMethod
 * stores the method, and its annotation is read on every visibility check.
 */
package net.garsator.command;

import net.garsator.farmer.GarsatorFarmer;
import net.garsator.rpc.RpcMethod;
import net.garsator.rpc.RpcMethodActivationManager;

public class AlwaysActiveManager implements RpcMethodActivationManager {
	
    private RpcMethod rpcMethod;

    @Override
    public RpcMethod getRpcMethod() {
        return rpcMethod;
    }

    @Override
    public boolean isActive(String session) {
        return true;
    }

    @Override
    public boolean isVisible(String session) {
    	// Without a controller the method is hidden, even though isActive still returns true.
    	if (GarsatorFarmer.getInstance().getTerminalClientController() != null) {
    		return !GarsatorFarmer.getInstance().getTerminalClientController().isGroupCommandDisable(rpcMethod.getAnnotation().group())
    				&& !GarsatorFarmer.getInstance().getTerminalClientController().isNameCommandDisable(rpcMethod.getAnnotation().name());
    	}
    	
    	return false;
    }

    @Override
    public void setRpcMethod(RpcMethod method) {
        this.rpcMethod = method;
    }

    @Override
    public String whyIsDisactive(String session) {
        return "NaN";
    }
}
