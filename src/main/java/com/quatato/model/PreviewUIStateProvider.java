/*
 * Read side of the preview panel flag, for code that only queries it.
 */
package com.quatato.model;

public interface PreviewUIStateProvider {
    boolean isPreviewPanelShown();
}
