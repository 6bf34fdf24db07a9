/*
 * Callbacks a release loader uses to hand over fetched releases or report that loading failed.
 */
package com.quatato.model;

import com.quatato.connectivity.entitys.ReleaseData;

public interface ReleaseDataConsumer {
     void onNewReleasesDataLoaded(ReleaseData[] data);
     void onReleaseDataLoadError();
}
