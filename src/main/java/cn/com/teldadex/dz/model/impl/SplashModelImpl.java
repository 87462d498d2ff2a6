package cn.com.teldadex.dz.model.impl;

/**
 * Model of the splash screen's MVP triple. SplashPresenterImpl creates it; the presenter does its
 * own loading, so it holds nothing yet.
 */
public class SplashModelImpl {
}
