/*
 * Shared string constants: keys for inspection object, report and tag identifiers, display names
 * paired with template identifiers for three kinds of inspection task, and the variable names
 * under which objects are exposed to inspection scripts.
 */
package com.veldevel.ocp.inspection.internal.constant;

public interface InspectionConstant {

    String INSPECTION_OBJECT_TYPE_KEY = "objectType";

    String INSPECTION_REPORT_ID = "reportId";

    String INSPECTION_OBJECT_ID_KEY = "objectID";

    String INSPECTION_TAG_ID_KEY = "tagId";

    /**
     * Each task display name is directly followed by the template identifier it pairs with.
     */
    String INSPECTION_TASK_NAME = "Inspection task";

    String INSPECTION_TASK_TEMPLATE = "InspectionTask";

    String GLOBAL_INSPECTION_TASK_NAME = "Global inspection task";

    String GLOBAL_INSPECTION_TASK_TEMPLATE = "GlobalInspectionTask";

    String MANUAL_INSPECTION_TASK_NAME = "Manual inspection task";

    String MANUAL_INSPECTION_TASK_TEMPLATE = "ManualInspectionTask";

    // script
    /*
     * inspection item context
     */
    String SCRIPT_OBJECT_ARG = "args";

    String SCRIPT_OBJECT_OB = "ob";

    String SCRIPT_OBJECT_TENANT = "tenant";

    String SCRIPT_OBJECT_OB_PROXY = "obproxy";

    String SCRIPT_OBJECT_OB_PROXY_CLUSTER = "cluster";

    String SCRIPT_OBJECT_HOST = "host";

    String SCRIPT_OBJECT_REPORT = "report";

    /*
     * report item inspection context
     */
    String REPORT_ITEMS_QUERIER = "reportItemsQuerier";

    String OCP_CONFIG = "ocpConfig";
}
