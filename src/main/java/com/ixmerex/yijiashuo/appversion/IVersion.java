/*
 * Callback for a fetched version record, delivered either normally or silently.
 */
package com.ixmerex.yijiashuo.appversion;

import com.ixmerex.yijiashuo.model.VersionModel;

public interface IVersion {
    void versionInfo(VersionModel model);
    void versionInfoSilent(VersionModel model);
}
