/*
 * Keeps per-resource tags that set the isNew or isSellWell flags on issues. Tags are saved as JSON
 * to RESOURCE_TAG_FILE_PATH on a background AsyncTask and loaded back through FileUtils.
 * applyResourceTags copies matching tags from the AppSettings list onto an IssueInfo.
 */
package cn.com.teldadex.app.utils;

import android.os.AsyncTask;

import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.ResourceTagModel;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ResourceTagUtils {

    private static class SaveTagsTask extends AsyncTask<Void, Void, Void> {
        private List<ResourceTagModel> pendingTags;

        SaveTagsTask(List<ResourceTagModel> tags) {
            pendingTags = tags;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or empty list is skipped, so saving an empty list leaves the existing file
            // unchanged rather than clearing it.
            if (pendingTags != null && pendingTags.size() != 0) {
                String filePath = AppConstants.RESOURCE_TAG_FILE_PATH;
                File lFile = new File(filePath);
                if (!lFile.exists()) {
                    try {
                        File parentDir = lFile.getParentFile();
                        // Parent directories are created first because createNewFile fails when
                        // they are missing. writeFile then overwrites the whole file.
                        if (parentDir != null && !parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        lFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                FileUtils.writeFile(filePath, JsonUtils.toJson2(pendingTags));
            }
            return null;
        }
    }

    /**
     * 功能：根据已保存的标签给实例设置标签
     */
    public static void applyResourceTags(IssueInfo instanceInfo) {
        List<ResourceTagModel> list = AppSettings.getResourceTags();
        if (list != null && list.size() > 0&&instanceInfo!=null) {

            for (ResourceTagModel model : list) {
                // A tag matches on resource type, issue id and resource id together. Type 1 sets
                // isNew and type 2 sets isSellWell, each leaving the other flag as it was, while
                // any other type clears both. With several matches, later tags in the list are
                // applied over earlier ones.
                if (instanceInfo.getResourceType() == model.getResourceType()
                        && instanceInfo.getIssueId().equals(model.getIssueId())
                        && instanceInfo.getResourceId().equals(model.getResourceId())) {
                    if (model.getType() == 1) {
                        instanceInfo.setIsNew(1);
                    } else if (model.getType() == 2) {
                        instanceInfo.setIsSellWell(1);
                    } else {
                        instanceInfo.setIsNew(0);
                        instanceInfo.setIsSellWell(0);
                    }
                }
            }
        }
    }

    public static List<ResourceTagModel> loadResourceTags() {
        return FileUtils.loadResourceTagList();
    }

    /**
     * 功能：保存标签
     */
    public static void saveResourceTags(List<ResourceTagModel> instance) {
        // Returns before the file is written, so a loadResourceTags call right after may still see
        // the old contents.
        new SaveTagsTask(instance).execute();
    }

}
