/*
 * Stores one boolean for whether the preview releases panel is open; it starts false, the
 * PreviewUIStateHandle setter writes it, and the PreviewUIStateProvider getter reads it.
 */
package com.quatato.model;

public class PreviewUIStateHandleImpl implements PreviewUIStateProvider, PreviewUIStateHandle {
    boolean previewReleasesViewShown = false;
    @Override
    public boolean isPreviewPanelShown() {
        return previewReleasesViewShown;
    }

    @Override
    public void setPreviewPanelOpened(boolean previewReleasesViewShown) {
        this.previewReleasesViewShown = previewReleasesViewShown;
    }
}
