/*
 * Applies the same keying and first-stored-wins rule as ResourceIssueCache, but against
 * AppSettings.issueCache. Because the two maps are separate, an issue can be present in one and
 * absent from the other.
 */
package cn.com.teldadex.dz.config;

import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.app.utils.StringUtils;

public class ResourceIssueCacheTwo {

	public static boolean containsIssueTwo(IssueInfo issueInfo) {
		int resourceId = StringUtils.toInt(issueInfo.getResourceType() == 5 ? issueInfo.getResourceId()
				: issueInfo.getIssueId());
		if (AppSettings.issueCache.indexOfKey(resourceId) < 0) {
			return false;
		}
		return true;
	}

	public static void cacheIssueTwo(IssueInfo issueInfo) {
		if (containsIssueTwo(issueInfo)) {
			return;
		}
		int resourceId = StringUtils.toInt(issueInfo.getResourceType() == 5 ? issueInfo.getResourceId()
				: issueInfo.getIssueId());
		AppSettings.issueCache.put(resourceId, issueInfo);
	}
}
