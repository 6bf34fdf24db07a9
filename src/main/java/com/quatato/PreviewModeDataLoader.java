/*
 * Loads preview releases data and delivers a GetAllReleasesResponse through the given UI callback.
 */
package com.quatato;

import com.quatato.connectivity.entitys.responses.GetAllReleasesResponse;

public interface PreviewModeDataLoader {
    void loadPreviewReleasesData(NetworkOperationUICallback<GetAllReleasesResponse> getAllReleasesResponseNetworkOperationUICallback);
}
