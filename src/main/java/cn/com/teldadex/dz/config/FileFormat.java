/*
 * Lists the content formats TEXT, JPG and PDF as enum constants.
 */
package cn.com.teldadex.dz.config;

/**
 * 文件格式
 */
public enum FileFormat {
    TEXT,
    JPG,
    PDF
}
