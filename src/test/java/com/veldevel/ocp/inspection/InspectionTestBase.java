/*
 * Shared base for the inspection integration tests. It starts a Spring Boot context on the MariaDB
 * test schema, which SQL scripts reset and reseed before each test, and replaces the resource
 * filter with a Mockito mock. Subclasses start inspections through inspect(), which runs a task
 * template and then looks up the report it made.
 */
package com.veldevel.ocp.inspection;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.when;

import com.veldevel.ocp.core.security.util.ResourceFilterHelper;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.TaskRunner;
import com.veldevel.ocp.inspection.entity.InspectionReportEntity;
import com.veldevel.ocp.inspection.entity.InspectionReportItemEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.internal.constant.InspectionConstant;
import com.veldevel.ocp.inspection.repo.InspectionReportItemRepository;
import com.veldevel.ocp.inspection.repo.InspectionReportRepository;
import java.util.Comparator;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.context.jdbc.Sql;

/**
 * Runs against a test metadb and the stand-ins that .ci/run makes, with the demo objects loaded
 * afresh for each test. Authorization lets everything through unless a test says otherwise.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/ocp_metadb_test")
@Sql({"classpath:reset.sql", "file:stubs/demo-objects.sql"})
public abstract class InspectionTestBase {

    // Tag id that every context and schedule in these tests uses.
    protected static final long TAG = 1L;

    @MockitoBean
    protected ResourceFilterHelper resourceFilterHelper;
    @Autowired
    protected TaskRunner taskRunner;
    @Autowired
    protected InspectionReportRepository reportRepository;
    @Autowired
    protected InspectionReportItemRepository reportItemRepository;
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    // The stubs are set again before each test. A test that stubs the same calls later with
    // narrower arguments overrides them for the calls that match.
    @BeforeEach
    void allowEverything() {
        when(resourceFilterHelper.isResourceAccessible(anyString(), anyLong())).thenReturn(true);
        // Hands back the candidate list unchanged, so every resource passes the filter.
        when(resourceFilterHelper.getAccessibleResources(anyString(), anyList(), any()))
            .thenAnswer(invocation -> invocation.getArgument(1));
    }

    // Builds a task context that holds the object type name, the object id and TAG, all as
    // strings.
    protected Context context(InspectionObjectType type, long id) {
        Context context = new Context();
        context.put(InspectionConstant.INSPECTION_OBJECT_TYPE_KEY, type.name());
        context.put(InspectionConstant.INSPECTION_OBJECT_ID_KEY, String.valueOf(id));
        context.put(InspectionConstant.INSPECTION_TAG_ID_KEY, String.valueOf(TAG));
        return context;
    }

    /**
     * Inspects the object through the InspectionTask template and returns its newest report.
     */
    protected InspectionReportEntity inspect(InspectionObjectType type, long id) {
        taskRunner.run(InspectionConstant.INSPECTION_TASK_TEMPLATE, context(type, id));
        // Picks the report with the highest id for this type and id. It throws if the run made no
        // report.
        return reportRepository.findAll().stream()
            .filter(r -> r.getObjectType() == type && r.getObjectId() == id)
            .max(Comparator.comparing(InspectionReportEntity::getId)).orElseThrow();
    }

    // Reads the result rows stored for the given report.
    protected List<InspectionReportItemEntity> itemsOf(InspectionReportEntity report) {
        return reportItemRepository.findAllByReportId(report.getId());
    }
}
