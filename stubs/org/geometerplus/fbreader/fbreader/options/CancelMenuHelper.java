// Stand-in for the FBReader engine's cancel-menu helper: the kinds of request a close intent may carry.
package org.geometerplus.fbreader.fbreader.options;

public class CancelMenuHelper {
    public enum ActionType {
        returnTo
    }
}
