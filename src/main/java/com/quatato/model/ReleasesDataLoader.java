/*
 * Fetches all releases through NetworkController's design-time controller and forwards the outcome
 * to the consumer set beforehand. The UI callback is passed through
 * ProgressAlertManager.wrapInToProgressIndicator before the request is made. On success the
 * response's data array goes to onNewReleasesDataLoaded; on failure onReleaseDataLoadError is
 * called with no details.
 */
package com.quatato.model;

import com.quatato.NetworkController;
import com.quatato.NetworkOperationUICallback;
import com.quatato.adminscreens.ProgressAlertManager;
import com.quatato.connectivity.entitys.responses.GetAllReleasesResponse;

public class ReleasesDataLoader implements DataLoader<ReleaseDataConsumer> {

    /**
     * Read when the response arrives, not when load is called; if it is still null then, the
     * result is dropped.
     */
    ReleaseDataConsumer dataConsumer;

    @Override
    public void setDataConsumer(ReleaseDataConsumer dataConsumer) {
        this.dataConsumer = dataConsumer;
    }

    @Override
    public void load() {
        NetworkOperationUICallback<GetAllReleasesResponse> networkOperationUICallback =
                ProgressAlertManager.getInstance().wrapInToProgressIndicator(new NetworkOperationUICallback<GetAllReleasesResponse>() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onSuccess(GetAllReleasesResponse result) {
                        if(dataConsumer != null) {
                            dataConsumer.onNewReleasesDataLoaded(result.getData());
                        }
                    }

                    @Override
                    public void onFailure(int type, String additionalErrorMsg) {
                        if(dataConsumer != null) {
                            dataConsumer.onReleaseDataLoadError();
                        }
                    }
                });

        NetworkController.getInstance().getDesignTimeNetworkController().
                loadPreviewReleasesData(networkOperationUICallback);
    }
}
