// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.ChangeInfoRemark,
// not served): the profile fields of a profile change and its result ("1" done, "0" failed).
package com.aliyun.v5.model.remark;

public class ChangeInfoRemark {

    private final String userName;
    private final String sex;
    private final String phone;
    private final String birthday;
    private final String email;
    private final String result;

    public ChangeInfoRemark(String userName, String sex, String phone, String birthday, String email, String result) {
        this.userName = userName;
        this.sex = sex;
        this.phone = phone;
        this.birthday = birthday;
        this.email = email;
        this.result = result;
    }
}
