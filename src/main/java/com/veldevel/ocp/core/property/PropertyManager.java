package com.veldevel.ocp.core.property;

import com.veldevel.ocp.core.task.util.ClockDiff;

import lombok.Getter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Settings that tasks read at run time.
 */
@Getter
@Component
public class PropertyManager {
    /**
     * Bound from ocp.clockdiff.mode by enum constant name. An unknown name or a missing property
     * fails startup.
     */
    @Value("${ocp.clockdiff.mode}")
    private ClockDiff.ClockDiffMode clockDiffMode;
}
