/*
 * Empty final class; it declares no fields, methods or behavior.
 */
package cn.com.teldadex.dz.view.activity;

public final class ActivityMarkerD {
}
