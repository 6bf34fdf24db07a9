/*
 * Abstract factory that lets PreviewModeModel get a release loader without naming a concrete
 * class.
 */
package com.quatato.model;

public abstract class DataLoaderAbstractFactory {
     public abstract DataLoader<ReleaseDataConsumer> createReleaseDataLoader();
}
