/*
 * Declares an empty final class with no fields or methods.
 */
package cn.com.teldadex.dz.presenter.business;

public final class EmptyStubG {
}
