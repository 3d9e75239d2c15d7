/*
 * HashMap of named objects handed to a CompiledScript, keyed by the script variable names in
 * InspectionConstant.
 */
package com.veldevel.ocp.inspection.internal.model;

import com.veldevel.ocp.inspection.internal.constant.InspectionConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 巡检上下文中的 args 是一个 Map 对象，包含检测项的所有参数的值。
 */
public class InspectionContext extends HashMap<String, Object> {

    public void setArguments(List<InspectionArgument> args) {
        Map<String, Object> argsMap = new HashMap<>();
        // The args map is stored before it is filled, so a null or empty list still leaves an
        // empty map.
        put(InspectionConstant.SCRIPT_OBJECT_ARG, argsMap);
        if (args != null && args.size() > 0) {
            // An argument whose name repeats an earlier one overwrites that earlier value.
            args.forEach(arg -> argsMap.put(arg.getName(), arg.getActualValue()));
        }
    }

}
