/*
 * Lets a component receive read-only access to the preview panel flag.
 */
package com.quatato.model;

public interface PreviewUIStateConsumer {
    void setPreviewUIStateProvider(PreviewUIStateProvider provider);
}
