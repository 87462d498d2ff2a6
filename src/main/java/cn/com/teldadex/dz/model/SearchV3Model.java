/*
 * One search hit, read only through getters: resource name, title, matched context text and its
 * issue.
 */
package cn.com.teldadex.dz.model;

/**
 * 搜索结果: 资源名, 标题, 匹配的上下文和期信息
 */
public class SearchV3Model {

    private String resourceName;
    private String title;
    private String context;
    private IssueInfo issueInfo;

    public String getResourceName() {
        return resourceName;
    }

    public String getTitle() {
        return title;
    }

    public String getContext() {
        return context;
    }

    public IssueInfo getIssueInfo() {
        return issueInfo;
    }
}
