/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package cn.com.teldadex.dz.model.db;

public final class DbPlaceholderA {
}
