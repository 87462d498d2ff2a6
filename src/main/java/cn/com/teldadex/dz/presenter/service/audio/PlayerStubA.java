/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package cn.com.teldadex.dz.presenter.service.audio;

public final class PlayerStubA {}
