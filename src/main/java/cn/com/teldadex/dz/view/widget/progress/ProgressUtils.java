/*
 * Final class with no members, so it provides no progress helpers.
 */
package cn.com.teldadex.dz.view.widget.progress;

public final class ProgressUtils {
}
