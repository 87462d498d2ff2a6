/*
 * Declares a final class with no fields, constructors or methods.
 */
package cn.com.teldadex.dz.view.pictureview;

public final class PictureViewUtils {
}
