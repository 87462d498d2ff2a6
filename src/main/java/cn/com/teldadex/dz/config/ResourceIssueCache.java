/*
 * Records issues in AppSettings.issueBackupCache under an int key. For resource type 5 the key is
 * the parsed resourceId; for every other type it is the parsed issueId.
 */
package cn.com.teldadex.dz.config;

import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.app.utils.StringUtils;

public class ResourceIssueCache {

	public static boolean containsIssue(IssueInfo issueInfo) {
		int resourceId = StringUtils.toInt(issueInfo.getResourceType() == 5 ? issueInfo.getResourceId()
				: issueInfo.getIssueId());
		if (AppSettings.issueBackupCache.indexOfKey(resourceId) < 0) {
			return false;
		}
		return true;
	}

	public static void cacheIssue(IssueInfo issueInfo) {
		// The first issue stored under a key stays, and a later one with the same key is ignored
		// rather than replacing it.
		if (containsIssue(issueInfo)) {
			return;
		}
		int resourceId = StringUtils.toInt(issueInfo.getResourceType() == 5 ? issueInfo.getResourceId()
				: issueInfo.getIssueId());
		AppSettings.issueBackupCache.put(resourceId, issueInfo);
	}
}
