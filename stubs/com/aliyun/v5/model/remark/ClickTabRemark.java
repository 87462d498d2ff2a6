// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.ClickTabRemark, not
// served): the library tab clicked.
package com.aliyun.v5.model.remark;

public class ClickTabRemark {

    private int libraryType;
    private String libraryName;

    public void setLibraryType(int libraryType) {
        this.libraryType = libraryType;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }
}
