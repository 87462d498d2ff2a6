/*
 * Declares an empty final class; it holds no code.
 */
package cn.com.teldadex.dz.presenter.service.voice;

public final class ReservedH {
}
