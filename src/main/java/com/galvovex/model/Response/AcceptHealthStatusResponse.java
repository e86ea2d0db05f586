/*
 * Carries one HealthStatusModel in health_status, on top of whatever APIBaseResponse holds, and
 * can be serialized.
 */
package com.galvovex.model.Response;

import java.io.Serializable;

public class AcceptHealthStatusResponse extends APIBaseResponse implements Serializable {

    private HealthStatusModel health_status;

    public HealthStatusModel getHealth_status() {
        return health_status;
    }

    public void setHealth_status(HealthStatusModel health_status) {
        this.health_status = health_status;
    }
}
