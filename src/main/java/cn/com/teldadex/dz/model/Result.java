/*
 * A Serializable result record holding a photo string, an int result code and a count.
 */
package cn.com.teldadex.dz.model;

import java.io.Serializable;

public class Result implements Serializable {

    private String photo;
    private int result;
    private int num;

    public String getPhoto() {
        return photo;
    }

    public int getResult() {
        return result;
    }

    /**
     * The accessors are named TotalNum but read and write the field num, which is also the name
     * toString prints and the name that field-based serializers see.
     */
    public int getTotalNum() {
        return num;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTotalNum(int num) {
        this.num = num;
    }

    @Override
    public String toString() {
        return "Result{" +
                "photo='" + photo + '\'' +
                ", result=" + result +
                ", num=" + num +
                '}';
    }
}
