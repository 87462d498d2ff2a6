// Stand-in for the FBReader engine's reader API error.
package org.geometerplus.android.fbreader.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
