/*
 * Plain holder for a token string and an int organizationUserId, each read and written through a
 * getter and a setter.
 */
package cn.com.teldadex.dz.model;

public class IsRegister {

    private String token;
    private int organizationUserId;

    public int getOrganizationUserId() {
        return organizationUserId;
    }

    public void setOrganizationUserId(int organizationUserId) {
        this.organizationUserId = organizationUserId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
