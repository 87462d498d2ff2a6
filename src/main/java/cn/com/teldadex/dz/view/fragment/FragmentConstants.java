/*
 * Declares an empty final class with no members.
 */
package cn.com.teldadex.dz.view.fragment;

public final class FragmentConstants {
}
