/*
 * Binary size multipliers read by FileSizeFormatter, plus a source-retention annotation that marks
 * int parameters meant to hold one of them; the annotation is discarded at compile time.
 */
package cn.com.teldadex.app.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Constants used by {@link FileSizeFormatter}.
 */
public final class SizeConstants {

    public static final int UNIT_BYTE = 1;
    public static final int UNIT_KB = 1024;
    public static final int UNIT_MB = 1024 * 1024;
    public static final int UNIT_GB = 1024 * 1024 * 1024;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SizeUnitDef {}
}
