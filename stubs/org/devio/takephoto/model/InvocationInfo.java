// Stand-in for TakePhoto's InvokeParam, under the name the tree's
// org.devio.takephoto.permission.PermissionInvocationHandler uses (TakePhoto is not served by a
// registry): one call made on the permission proxy, kept so that it can be made again.
package org.devio.takephoto.model;

import java.lang.reflect.Method;

public class InvocationInfo {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvocationInfo(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
