/*
 * Default factory: each call returns a new ReleasesDataLoader, which fetches releases over the
 * network.
 */
package com.quatato.model;

public class DataLoaderFactoryImpl extends DataLoaderAbstractFactory {
    @Override
    public DataLoader<ReleaseDataConsumer> createReleaseDataLoader() {
        return new ReleasesDataLoader();
    }
}
