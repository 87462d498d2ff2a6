/*
 * Wraps a PhotoTaker in a dynamic proxy, so each interface call first asks the PermissionRequester
 * for a decision. Any decision other than NOT_NEED is passed to setPermissionDecision on the
 * proxy, and then the call is forwarded to the real target with its original arguments.
 */
package org.devio.takephoto.permission;

import org.devio.takephoto.app.PhotoTaker;
import org.devio.takephoto.model.InvocationInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PermissionInvocationHandler implements InvocationHandler {
    private PhotoTaker target;
    private PermissionRequester listener;

    private PermissionInvocationHandler(PermissionRequester listener) {
        this.listener = listener;
    }

    public static PermissionInvocationHandler create(PermissionRequester listener) {
        return new PermissionInvocationHandler(listener);
    }

    /**
     * The proxy implements only interfaces declared directly on the target's class, not those
     * inherited from superclasses. Because target is set here, this must run before any call
     * reaches invoke.
     */
    public Object createProxy(PhotoTaker compatActivity) {
        this.target = compatActivity;
        return Proxy.newProxyInstance(compatActivity.getClass().getClassLoader(), compatActivity.getClass()
                .getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        PermissionResult.Decision decision = listener.invoke(new InvocationInfo(proxy, method, args));
        if (proxy instanceof PhotoTaker && !PermissionResult.Decision.NOT_NEED.equals(decision)) {
            ((PhotoTaker) proxy).setPermissionDecision(decision);
        }
        // Exceptions thrown by the target arrive wrapped in InvocationTargetException.
        return method.invoke(target, args);
    }
}
