/*
 * Declares an empty final class with no fields or methods.
 */
package cn.com.teldadex.dz.view.widget;

public final class WidgetHelper {
}
