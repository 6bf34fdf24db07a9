/*
 * Callbacks for user choices on an optimization and for its display timeout.
 */
package com.quatato;

public interface OnOptimizationActionsListener {
    void onPositiveAction();

    void onNegativeAction();

    void onNeutralAction();

    void onNotificationTimeExpired();
}
