/*
 * Common contract of an inspection target: its type, its name and an init step.
 */
package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.inspection.enums.InspectionTargetType;

public interface InspectionTarget {
  InspectionTargetType getTargetType();

  String getName();

  void init();
}
