/*
 * Holds a single year as a string, read through getYear.
 */
package cn.com.teldadex.dz.model;

/**
 * 往期的一个年份
 */
public class Year {

    private String year;

    public String getYear() {
        return year;
    }
}
