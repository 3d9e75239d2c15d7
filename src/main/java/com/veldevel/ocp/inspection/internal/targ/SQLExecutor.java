package com.veldevel.ocp.inspection.internal.targ;

import java.util.List;
import java.util.Map;

/**
 * A target that runs SQL; each row is a map from column name to value.
 */
public interface SQLExecutor {
  List<Map<String, Object>> query(String sql);
}
