/*
 * A tag on a resource and issue; the resource type and the tag type are plain integers read
 * through getters.
 */
package cn.com.teldadex.dz.model;

/**
 * 资源标签: type 1新刊, 2畅销
 */
public class ResourceTagModel {

    private int resourceType;
    private String resourceId;
    private String issueId;
    private int type;

    public int getResourceType() {
        return resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getIssueId() {
        return issueId;
    }

    public int getType() {
        return type;
    }
}
