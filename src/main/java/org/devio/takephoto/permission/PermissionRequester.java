/*
 * Callback consulted before each proxied PhotoTaker call, returning that call's permission
 * decision.
 */
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvocationInfo;

public interface PermissionRequester {
    PermissionResult.Decision invoke(InvocationInfo invocation);
}
