/*
 * An empty final class with no fields or methods.
 */
package cn.com.teldadex.app.utils;

public final class PlaceholderUtils {}
