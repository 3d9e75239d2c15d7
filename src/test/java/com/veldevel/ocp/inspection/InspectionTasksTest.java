/*
 * Integration tests that run the inspection task templates end to end on the demo host, cluster,
 * tenants and proxy, then check the stored reports and result rows. They cover how each object
 * type is inspected and how a missing credential or a broken script fails only its own results.
 * They also cover standby tenants in multi-cluster mode, the manual and global templates, cron
 * schedules with deadlines, and how delete events remove schedules. Tests that change shared
 * state, such as a script or the multi-cluster flag, restore it when they finish.
 */
package com.veldevel.ocp.inspection;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.veldevel.ocp.compute.host.event.DeleteHostEvent;
import com.veldevel.ocp.core.config.OcpClusterProperty;
import com.veldevel.ocp.core.metadb.repo.obproxy.repository.ObproxyClusterRepository;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.schedule.InspectionScheduleLoader;
import com.veldevel.ocp.inspection.entity.InspectionReportEntity;
import com.veldevel.ocp.inspection.entity.InspectionReportItemEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionRiskLevel;
import com.veldevel.ocp.inspection.enums.InspectionTaskState;
import com.veldevel.ocp.inspection.internal.InspectionObjectManager;
import com.veldevel.ocp.inspection.internal.InspectionObjectReportManager;
import com.veldevel.ocp.inspection.internal.InspectionTargetFactory;
import com.veldevel.ocp.inspection.internal.constant.InspectionConstant;
import com.veldevel.ocp.inspection.internal.targ.Tenant;
import com.veldevel.ocp.obops.cluster.event.DeleteClusterEvent;
import com.veldevel.ocp.obops.tenant.event.DeleteTenantEvent;
import com.veldevel.ocp.obproxyops.event.DeleteObproxyClusterEvent;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.context.jdbc.SqlMergeMode;
import org.springframework.test.util.ReflectionTestUtils;

class InspectionTasksTest extends InspectionTestBase {

    @Autowired
    private InspectionObjectManager objectManager;
    @Autowired
    private InspectionObjectReportManager objectReportManager;
    @Autowired
    private InspectionScheduleLoader scheduleLoader;
    @Autowired
    private ApplicationEventPublisher publisher;
    @Autowired
    private ObproxyClusterRepository obproxyClusterRepository;
    @Autowired
    private InspectionTargetFactory targetFactory;
    @Autowired
    private OcpClusterProperty ocpClusterProperty;

    /**
     * Inserts an active schedule and one rule with the same id, with the rule on tag TAG. The cron
     * expression is stored on the rule, and the deadline may be null.
     */
    private void addSchedule(long id, String objectType, Long objectId, String cron, String deadline) {
        jdbcTemplate.update("INSERT INTO inspection_schedule (id, object_type, object_id, state, deadline) "
            + "VALUES (?, ?, ?, 'ACTIVE', ?)", id, objectType, objectId, deadline);
        jdbcTemplate.update("INSERT INTO inspection_schedule_rule (id, schedule_id, cron, tag_id) VALUES (?, ?, ?, ?)",
            id, id, cron, TAG);
    }

    private long schedules() {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM inspection_schedule", Long.class);
    }

    @Test
    void inspectsAHostThroughItsClockSshAndArguments() {
        InspectionReportEntity report = inspect(InspectionObjectType.HOST, 1);

        assertThat(report.getTaskState()).isEqualTo(InspectionTaskState.SUCCESSFUL);
        // The item list holds the one item id, 1, and the finished count matches it.
        assertThat(report.getItems()).isEqualTo("1");
        assertThat(report.getFinishedCount()).isEqualTo(1);
        assertThat(itemsOf(report)).extracting(InspectionReportItemEntity::getTarget, InspectionReportItemEntity::getKey)
            .containsExactly(tuple("127.0.0.1", "clock_diff"), tuple("127.0.0.1", "ssh_rtt"));
        // Raw values are whole milliseconds with an ms suffix, for example 12ms.
        assertThat(itemsOf(report)).allSatisfy(item -> assertThat(item.getRawValue()).matches("\\d+ms"));
    }

    @Test
    void inspectsAClusterThroughItsSysTenant() {
        InspectionReportEntity report = inspect(InspectionObjectType.OB_CLUSTER, 1);

        // The cluster item writes one result, under the cluster name, with a positive integer raw
        // value.
        assertThat(itemsOf(report)).singleElement().satisfies(item -> {
            assertThat(item.getTarget()).isEqualTo("demo");
            assertThat(Long.parseLong(item.getRawValue())).isPositive();
        });
    }

    @Test
    void inspectsATenantThroughSqlAndMetrics() {
        InspectionReportEntity report = inspect(InspectionObjectType.OB_TENANT, 2);

        assertThat(report.getItemIdList()).containsExactly(3L);
        assertThat(report.getItemCount()).isEqualTo(1);
        // The value adds a note on how it was reached: 13 is the highest per-server sum for the
        // tenant.
        assertThat(itemsOf(report)).extracting(InspectionReportItemEntity::getKey, InspectionReportItemEntity::getValue)
            .contains(tuple("peak_active_session", "13 (highest sum over the servers of the tenant)"));

        // Tenant 3 is matched by item 4 instead and gets a plain value, 9, with target t2.
        InspectionReportEntity oracleReport = inspect(InspectionObjectType.OB_TENANT, 3);
        assertThat(oracleReport.getItemIdList()).containsExactly(4L);
        assertThat(itemsOf(oracleReport)).extracting(InspectionReportItemEntity::getTarget,
            InspectionReportItemEntity::getKey, InspectionReportItemEntity::getValue)
            .containsExactly(tuple("t2", "peak_active_session", "9"));
    }

    @Test
    void inspectsAProxyClusterThroughTheHostAgent() {
        InspectionReportEntity report = inspect(InspectionObjectType.OB_PROXY, 1);

        assertThat(report.getItemCount()).isEqualTo(2);
        // The per-server result is keyed by address, port and path. The cluster-level result uses
        // the proxy cluster name.
        assertThat(itemsOf(report)).extracting(InspectionReportItemEntity::getTarget, InspectionReportItemEntity::getKey)
            .containsExactly(tuple("127.0.0.1:2883./", "disk_used_percent"), tuple("demo-proxy", "version_count"));
        // The value 1 (4.3.0) is a count followed by its detail in parentheses.
        assertThat(itemsOf(report).get(1).getValue()).isEqualTo("1 (4.3.0)");
    }

    @Test
    void aHostWithoutCredentialIsRecordedAsNotQueriedAtTheHighestLevel() {
        // With no credential rows the host cannot be queried. The task still succeeds, but its one
        // result is Can not query at HIGH.
        jdbcTemplate.update("DELETE FROM credential");

        InspectionReportEntity report = inspect(InspectionObjectType.HOST, 1);

        assertThat(report.getTaskState()).isEqualTo(InspectionTaskState.SUCCESSFUL);
        assertThat(report.getHighRiskCount()).isEqualTo(1);
        assertThat(itemsOf(report)).extracting(InspectionReportItemEntity::getValue, InspectionReportItemEntity::getLevel)
            .containsExactly(tuple("Can not query", InspectionRiskLevel.HIGH));
    }

    /**
     * After this method, data.sql runs again and restores the scripts edited here. MERGE keeps the
     * class-level scripts of the base as well.
     */
    @Test
    @SqlMergeMode(SqlMergeMode.MergeMode.MERGE)
    @Sql(scripts = "classpath:data.sql", executionPhase = Sql.ExecutionPhase.AFTER_TEST_METHOD)
    void aScriptThatDoesNotCompileFailsItsItemWhileTheOthersRun() {
        // Script 5 is made unparsable, and script 6 writes three results: one under zone z1, one
        // with the unit GB, and one with a null value.
        jdbcTemplate.update("UPDATE inspection_script SET content = 'var = ;' WHERE id = 5");
        jdbcTemplate.update("UPDATE inspection_script SET content = ? WHERE id = 6",
            "report.write('z1', 'k', '#{raw}', 'dropped'); report.write(null, 'size', '12', 'GB');"
                + "report.write(null, 'none', null);");

        InspectionReportEntity report = inspect(InspectionObjectType.OB_PROXY, 1);
        List<InspectionReportItemEntity> items = itemsOf(report);

        // The broken script gives its server target one HIGH Can not query result while script 6
        // still runs. The z1 result goes to demo-proxy.z1 with no level, 12 GB becomes 12 (GB),
        // and the null value becomes Can not query. Both of these last two results are MEDIUM.
        assertThat(items).extracting(InspectionReportItemEntity::getTarget, InspectionReportItemEntity::getValue,
            InspectionReportItemEntity::getLevel).containsExactly(
                tuple("127.0.0.1:2883", "Can not query", InspectionRiskLevel.HIGH),
                tuple("demo-proxy.z1", "raw", null),
                tuple("demo-proxy", "12 (GB)", InspectionRiskLevel.MEDIUM),
                tuple("demo-proxy", "Can not query", InspectionRiskLevel.MEDIUM));
        // The risk counters agree with the levels of the rows: one HIGH and two MEDIUM.
        assertThat(report.getHighRiskCount()).isEqualTo(1);
        assertThat(report.getMediumRiskCount()).isEqualTo(2);
    }

    /**
     * Builds the inspection targets of the given tenant and casts the first of them to Tenant.
     */
    private Tenant buildTenant(long id) {
        return (Tenant) targetFactory.buildFrom(
            objectManager.getObject(InspectionObjectType.OB_TENANT, id).orElseThrow()).get(0);
    }

    @Test
    void aStandbyTenantGetsItsPrimaryFromAnotherManagementClusterInMultiClusterMode() {
        // Tenant 2 becomes a standby. The mc_ob_tenant rows place its primary, tenant 1, under
        // management cluster 2.
        jdbcTemplate.update("UPDATE ob_tenant SET role = 'STANDBY' WHERE id = 2");
        jdbcTemplate.update("INSERT INTO mc_ob_tenant (ocp_cluster_id, tenant_id, role, primary_ocp_cluster_id, "
            + "primary_tenant_id) VALUES (1, 2, 'STANDBY', 2, 1), (2, 1, 'PRIMARY', NULL, NULL)");
        // With multi-cluster mode off, no upstream is resolved.
        assertThat(buildTenant(2).getCascadeUpstream()).isNull();

        // The flag is set by reflection on a shared bean. The finally block must reset it, or
        // later tests would run in multi-cluster mode.
        ReflectionTestUtils.setField(ocpClusterProperty, "multiClusterModeEnabled", true);
        try {
            Tenant tenant = buildTenant(2);
            assertThat(tenant.getIsRemote()).isFalse();
            assertThat(tenant.getCascadeUpstream().getIsRemote()).isTrue();
            // The remote upstream logs in as root to tenant sys of cluster demo, as USER() shows.
            assertThat(tenant.getCascadeUpstream().query("SELECT USER() AS u").get(0).get("u").toString())
                .startsWith("root@sys#demo@");
        } finally {
            ReflectionTestUtils.setField(ocpClusterProperty, "multiClusterModeEnabled", false);
        }
    }

    @Test
    void theManualTemplateFillsAReportMadeBeforehand() {
        // The report is created before the run. Its id reaches the manual template through the
        // context under INSPECTION_REPORT_ID.
        Long reportId = objectReportManager.initObjectReport(
            objectManager.getObject(InspectionObjectType.OB_PROXY, 1L).orElseThrow(), TAG, null, 0);
        Context context = context(InspectionObjectType.OB_PROXY, 1);
        context.put(InspectionConstant.INSPECTION_REPORT_ID, reportId.toString());

        // The manual template fills that report rather than making a new one, and records proxy
        // items 5 and 6.
        taskRunner.run(InspectionConstant.MANUAL_INSPECTION_TASK_TEMPLATE, context);

        InspectionReportEntity report = reportRepository.findById(reportId).orElseThrow();
        assertThat(report.getTaskState()).isEqualTo(InspectionTaskState.SUCCESSFUL);
        assertThat(report.getItems()).isEqualTo("5,6");
        assertThat(report.getItemCount()).isEqualTo(2);
        assertThat(itemsOf(report)).hasSize(2);
    }

    @Test
    void theGlobalTemplateInspectsEveryObjectWithoutItsOwnSchedule() {
        // Host 1 has its own schedule, so the global run skips it. Every other demo object gets
        // one report.
        addSchedule(1, "HOST", 1L, "0 0 0 1 1 ?", null);
        Context context = new Context();
        // Only the tag is given; the object type and id are left out.
        context.put(InspectionConstant.INSPECTION_TAG_ID_KEY, String.valueOf(TAG));

        taskRunner.run(InspectionConstant.GLOBAL_INSPECTION_TASK_TEMPLATE, context);

        assertThat(reportRepository.findAll()).extracting(InspectionReportEntity::getObjectType,
            InspectionReportEntity::getObjectName).containsExactlyInAnyOrder(
                tuple(InspectionObjectType.OB_CLUSTER, "demo"), tuple(InspectionObjectType.OB_TENANT, "sys"),
                tuple(InspectionObjectType.OB_TENANT, "t1"), tuple(InspectionObjectType.OB_TENANT, "t2"),
                tuple(InspectionObjectType.OB_PROXY, "demo-proxy"));
    }

    @Test
    void aScheduleRunsWhenItsCronComesDueUntilItsDeadline() throws InterruptedException {
        // Schedule 1 fires every second on the cluster until a deadline 3 seconds away. Schedule
        // 2, for the host, has a deadline long past and must not fire.
        addSchedule(1, "OB_CLUSTER", 1L, "* * * * * ?", null);
        jdbcTemplate.update("UPDATE inspection_schedule SET deadline = NOW() + INTERVAL 3 SECOND");
        addSchedule(2, "HOST", 1L, "* * * * * ?", "2000-01-01 00:00:00");

        scheduleLoader.registerSchedules();

        // Waits up to 10 seconds for the first report to appear.
        long deadline = System.currentTimeMillis() + 10_000;
        while (reportRepository.count() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        // After 4 more seconds the 3-second deadline has passed. A count that stays the same over
        // the next 2 seconds shows the schedule has stopped.
        Thread.sleep(4_000);
        long count = reportRepository.count();
        Thread.sleep(2_000);
        assertThat(reportRepository.count()).isEqualTo(count).isPositive();
        assertThat(reportRepository.findAll()).extracting(InspectionReportEntity::getObjectType)
            .containsOnly(InspectionObjectType.OB_CLUSTER);
    }

    @Test
    void eachDeleteEventClearsTheObjectsSchedule() {
        addSchedule(1, "HOST", 1L, "0 0 0 1 1 ?", null);
        addSchedule(2, "OB_CLUSTER", 1L, "0 0 0 1 1 ?", null);
        addSchedule(3, "OB_TENANT", 2L, "0 0 0 1 1 ?", null);
        addSchedule(4, "OB_PROXY", 1L, "0 0 0 1 1 ?", null);
        addSchedule(5, null, null, "0 0 0 1 1 ?", null);

        // Each event removes one schedule. Schedule 5 names no object and survives all four
        // events.
        publisher.publishEvent(new DeleteHostEvent(1L));
        assertThat(schedules()).isEqualTo(4);
        publisher.publishEvent(new DeleteClusterEvent(1L));
        assertThat(schedules()).isEqualTo(3);
        publisher.publishEvent(new DeleteTenantEvent(2L));
        assertThat(schedules()).isEqualTo(2);
        // The proxy event carries the cluster entity itself, so it is loaded first.
        publisher.publishEvent(new DeleteObproxyClusterEvent(obproxyClusterRepository.findById(1L).orElseThrow()));
        assertThat(schedules()).isEqualTo(1);
    }
}
