package com.quatato.connectivity.entitys.responses;

import com.quatato.connectivity.entitys.Captures;
import com.quatato.connectivity.entitys.Trackers;

/**
 * Runtime response: the visitor's tid, the trackers and captures of the interaction and its
 * optimizations (Base64 of the OptimizationActions JSON). interactionPath is set by the client.
 */
public class BaseResponse {

    private String tid;
    private Trackers[] trackers;
    private Captures[] captures;
    private String optimizations;
    private String interactionPath;

    public String getTid() {
        return tid;
    }

    public Trackers[] getTrackers() {
        return trackers;
    }

    public Captures[] getCaptures() {
        return captures;
    }

    public String getOptimizations() {
        return optimizations;
    }

    public String getInteractionPath() {
        return interactionPath;
    }

    public void setInteractionPath(String interactionPath) {
        this.interactionPath = interactionPath;
    }

    @Override
    public String toString() {
        return "BaseResponse{tid=" + tid + ", trackers=" + (trackers == null ? 0 : trackers.length)
                + ", captures=" + (captures == null ? 0 : captures.length)
                + ", optimizations=" + (optimizations != null) + ", interactionPath=" + interactionPath + "}";
    }
}
