/*
 * Empty final class; it declares no fields, methods or constructors.
 */
package cn.com.teldadex.dz.view.fragment;

public final class FragmentMarkerQ { }
