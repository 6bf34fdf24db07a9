/*
 * Write side of the preview panel flag, implemented by PreviewUIStateHandleImpl.
 */
package com.quatato.model;

public interface PreviewUIStateHandle {
    void setPreviewPanelOpened(boolean previewReleasesViewShown);
}
