/*
 * Integration tests of the inspection item, object and report services against the demo data that
 * the base class loads. Most tests first run a real inspection through inspect(). They then read
 * the results back through the service API, sometimes checking metadb tables directly with JDBC.
 * Authorization is opened for every test. The last test closes it, and checks that hidden objects
 * and reports either raise NotFoundException or come back as empty results.
 */
package com.veldevel.ocp.inspection;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.when;

import com.veldevel.ocp.core.exception.NotFoundException;
import com.veldevel.ocp.inspection.entity.InspectionReportEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionScheduleState;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;
import com.veldevel.ocp.inspection.model.InspectionItem;
import com.veldevel.ocp.inspection.model.InspectionItemOverview;
import com.veldevel.ocp.inspection.model.InspectionObjectOverview;
import com.veldevel.ocp.inspection.model.InspectionReport;
import com.veldevel.ocp.inspection.model.InspectionReportAggrInfo;
import com.veldevel.ocp.inspection.model.InspectionReportItem;
import com.veldevel.ocp.inspection.model.InspectionReportOverview;
import com.veldevel.ocp.inspection.request.InspectionItemModifyRequest;
import com.veldevel.ocp.inspection.request.InspectionItemStateSwitchRequest;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

class InspectionServicesTest extends InspectionTestBase {

    /**
     * A single LOW rule whose expression is met by any non-negative millisecond result, so every
     * result checked under it lands at LOW risk.
     */
    private static final String FAST_RULES = "[{\"level\": \"LOW\", \"expression\": \">= 0ms\"}]";

    @Autowired
    private InspectionItemService itemService;
    @Autowired
    private InspectionObjectService objectService;
    @Autowired
    private InspectionReportService reportService;

    /**
     * Lists the items of host 1 under tag TAG with no name, target-type or state filter, on a
     * single unpaged page.
     */
    private List<InspectionItem> hostItems() {
        return itemService.listInspectionItems(InspectionObjectType.HOST, 1L, List.of(TAG), null, null, null,
            Pageable.unpaged()).getContent();
    }

    /**
     * Sets new rules on item 1 for host 1 and leaves the other fields of the request unset.
     */
    private void modifyHostRules(String rules) {
        InspectionItemModifyRequest request = new InspectionItemModifyRequest();
        request.rules = rules;
        itemService.modifyInspectionItem(1L, InspectionObjectType.HOST, 1L, request);
    }

    @Test
    void listsTheItemsOfAnObjectByTagTargetTypeNameAndState() {
        // Host 1 has exactly one item. Both its description and its single argument show 5000.
        assertThat(hostItems()).singleElement().satisfies(item -> {
            assertThat(item.name).isEqualTo("Host clock offset and SSH latency");
            assertThat(item.description).contains("timeout 5000 ms");
            assertThat(item.args).singleElement().satisfies(arg -> assertThat(arg.getValue()).isEqualTo("5000"));
        });
        // Tenant 2 only gets items aimed at the MYSQL_TENANT target type.
        assertThat(itemService.listInspectionItems(InspectionObjectType.OB_TENANT, 2L, null, null, null, null,
            Pageable.unpaged())).extracting(item -> item.targetType).containsExactly(InspectionTargetType.MYSQL_TENANT);

        // Asks for page 1 with size 1 and the name filter Proxy. Two items match in total, and the
        // second in list order is item 6.
        Page<InspectionItem> page = itemService.listInspectionItems(InspectionObjectType.OB_PROXY, 1L, null, null,
            "Proxy", null, PageRequest.of(1, 1));
        assertThat(page.getTotalElements()).isEqualTo(2);
        assertThat(page.getContent()).extracting(item -> item.id).containsExactly(6L);
        // Both proxy items are active, so filtering by INACTIVE leaves nothing.
        assertThat(itemService.listInspectionItems(InspectionObjectType.OB_PROXY, 1L, null, null, null,
            List.of(InspectionState.INACTIVE), Pageable.unpaged())).isEmpty();
    }

    @Test
    void changingTheRulesOfAnItemForAnObjectKeepsOneActiveConfig() {
        // Two rule changes in a row. Writing the second config abandons the first, so the config
        // table ends with one abandoned row and one live row.
        modifyHostRules("[]");
        modifyHostRules(FAST_RULES);

        assertThat(hostItems()).extracting(item -> item.rules).containsExactly(FAST_RULES);
        assertThat(jdbcTemplate.queryForList("SELECT is_abandon FROM inspection_item_config ORDER BY id", Boolean.class))
            .containsExactly(true, false);
        // Both host results meet the FAST_RULES LOW rule, which gives two low-risk results. The
        // report records only the one config that is in force.
        InspectionReportEntity report = inspect(InspectionObjectType.HOST, 1);
        assertThat(report.getLowRiskCount()).isEqualTo(2);
        assertThat(report.getItemConfigList()).hasSize(1);
    }

    @Test
    void anItemSwitchedOffIsListedOffAndNotInspected() {
        InspectionItemStateSwitchRequest request = new InspectionItemStateSwitchRequest();
        request.state = InspectionState.INACTIVE;
        itemService.switchInspectionItemState(1L, InspectionObjectType.HOST, 1L, request);

        assertThat(hostItems()).extracting(item -> item.state).containsExactly(InspectionState.INACTIVE);
        InspectionReportEntity report = inspect(InspectionObjectType.HOST, 1);
        // With its only item switched off, the host report stores its item list as -1 and gets no
        // result rows.
        assertThat(report.getItems()).isEqualTo("-1");
        assertThat(itemsOf(report)).isEmpty();
    }

    @Test
    void listsObjectsWithTheirScheduleStateAndLatestReports() {
        // Tenant 2 is inspected twice. Its overview should show only the later report.
        inspect(InspectionObjectType.OB_TENANT, 2);
        InspectionReportEntity latest = inspect(InspectionObjectType.OB_TENANT, 2);
        // Tenant 2 gets an active schedule whose deadline is long past, so it reads as EXPIRED.
        // Tenants without a schedule read as INACTIVE.
        jdbcTemplate.update("INSERT INTO inspection_schedule (id, object_type, object_id, state, deadline) "
            + "VALUES (1, 'OB_TENANT', 2, 'ACTIVE', '2000-01-01 00:00:00')");

        // The dem filter still keeps all three tenants, sys, t1 and t2, of cluster demo.
        List<InspectionObjectOverview> objects = objectService.listInspectionObjectOverview(
            InspectionObjectType.OB_TENANT, null, null, null, "dem", Pageable.unpaged()).getContent();

        assertThat(objects).extracting(o -> o.getInspectionObject().getName(), InspectionObjectOverview::getScheduleState)
            .containsExactly(tuple("sys", InspectionScheduleState.INACTIVE), tuple("t1", InspectionScheduleState.EXPIRED),
                tuple("t2", InspectionScheduleState.INACTIVE));
        assertThat(objects.get(1).getInspectionObject().getParent().getName()).isEqualTo("demo");
        // Only the newest report of t1 appears in its overview, not both.
        assertThat(objects.get(1).getReportOverviews()).extracting(InspectionReportOverview::getId)
            .containsExactly(latest.getId());
        // Combining the EXPIRED state with the name filter t leaves only t1.
        assertThat(objectService.listInspectionObjectOverview(InspectionObjectType.OB_TENANT, null,
            List.of(InspectionScheduleState.EXPIRED), "t", null, PageRequest.of(0, 5))).hasSize(1);
    }

    @Test
    void listsSortsAndPagesReports() {
        InspectionReportEntity first = inspect(InspectionObjectType.OB_CLUSTER, 1);
        InspectionReportEntity second = inspect(InspectionObjectType.OB_CLUSTER, 1);
        InspectionReportEntity proxy = inspect(InspectionObjectType.OB_PROXY, 1);

        // Sorts by start time and then by id, both descending. The id key fixes the order when
        // start times are equal, so page 0 of size 1 holds the second cluster report.
        Page<InspectionReportOverview> page = reportService.listInspectionReportOverview(
            List.of(InspectionObjectType.OB_CLUSTER), List.of(TAG), null, null,
            PageRequest.of(0, 1, Sort.by(Sort.Direction.DESC, "startTime").and(Sort.by(Sort.Direction.DESC, "id"))));

        assertThat(page.getTotalElements()).isEqualTo(2);
        assertThat(page.getContent()).extracting(InspectionReportOverview::getId).containsExactly(second.getId());
        // The demo filter matches all three reports. Sorted by id, page 1 of size 2 begins at the
        // third report, which is the proxy one.
        assertThat(reportService.listInspectionReportOverview(null, null, null, "demo",
            PageRequest.of(1, 2, Sort.by("id")))).extracting(InspectionReportOverview::getId)
            .containsExactly(proxy.getId());
        assertThat(first.getId()).isLessThan(second.getId());
        // The service refuses name as a sort key with IllegalArgumentException.
        assertThatThrownBy(() -> reportService.listInspectionReportOverview(null, null, null, null,
            PageRequest.of(0, 1, Sort.by("name")))).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void readsOneReportWithItsConfiguredRules() {
        // The rules change before the inspection, so the report captures FAST_RULES.
        modifyHostRules(FAST_RULES);
        InspectionReportEntity entity = inspect(InspectionObjectType.HOST, 1);

        InspectionReport report = reportService.getInspectionReportById(entity.getId());

        assertThat(report.getInspectionObject().getName()).isEqualTo("127.0.0.1");
        assertThat(report.getTag().getName()).isEqualTo("Basic inspection");
        // The item overview in the report carries the rules that were in force when the inspection
        // ran.
        assertThat(report.inspectionItems).extracting(InspectionItemOverview::getRules).containsExactly(FAST_RULES);
        // The report's results come back in the order clock_diff, then ssh_rtt.
        assertThat(report.reportItems).extracting(InspectionReportItem::getKey).containsExactly("clock_diff", "ssh_rtt");
    }

    @Test
    void readsTheLatestResultsOfAnItemAndOfAnObject() {
        inspect(InspectionObjectType.HOST, 1);
        InspectionReportEntity latest = inspect(InspectionObjectType.HOST, 1);

        // Only the two results of the latest report are returned for item 1, not all four.
        assertThat(reportService.getLatestReportItemByItemId(1L)).hasSize(2);
        // The single aggregate points at the latest report and holds one item result with both of
        // its rows.
        List<InspectionReportAggrInfo> infos = reportService.getLatestReportItemInfo(InspectionObjectType.HOST, TAG, 1L);
        assertThat(infos).singleElement().satisfies(info -> {
            assertThat(info.getReportId()).isEqualTo(latest.getId());
            assertThat(info.getItemResults()).singleElement()
                .satisfies(result -> assertThat(result.getReportItems()).hasSize(2));
        });
        // A null object id still gives one entry, since host 1 is the only host inspected.
        assertThat(reportService.getLatestReportItemInfo(InspectionObjectType.HOST, TAG, null)).hasSize(1);
    }

    @Test
    void readsTheHistoryOfOneItemOnAnObject() {
        inspect(InspectionObjectType.HOST, 1);
        modifyHostRules(FAST_RULES);
        // The first inspection ran with the item's default rules, and this one runs with
        // FAST_RULES.
        inspect(InspectionObjectType.HOST, 1);

        List<InspectionReportAggrInfo> history = reportService.getInspectionItemResult(1L, InspectionObjectType.HOST,
            1L, TAG);

        assertThat(history).hasSize(2);
        // Each history entry keeps the rules it ran with. The order of the two entries is not
        // checked.
        assertThat(history).extracting(info -> info.getItemResults().get(0).getRules())
            .containsExactlyInAnyOrder(FAST_RULES, hostItemRules());
    }

    /**
     * Reads the default rules of item 1 straight from the item table.
     */
    private String hostItemRules() {
        return jdbcTemplate.queryForObject("SELECT rules FROM inspection_item WHERE id = 1", String.class);
    }

    @Test
    void deletesOneReportAndTheSystemReportsOlderThanDays() {
        InspectionReportEntity old = inspect(InspectionObjectType.HOST, 1);
        InspectionReportEntity recent = inspect(InspectionObjectType.OB_CLUSTER, 1);
        InspectionReportEntity deleted = inspect(InspectionObjectType.OB_PROXY, 1);
        // Moves the host report's start time 10 days into the past, so only that report is older
        // than the 5-day cutoff.
        jdbcTemplate.update("UPDATE inspection_report SET start_time = NOW() - INTERVAL 10 DAY WHERE id = ?",
            old.getId());

        // The proxy report goes by id and the backdated host report goes by age. Only the recent
        // cluster report survives.
        reportService.cleanupInspectionReportById(deleted.getId());
        reportService.cleanupInspectionReportBeforeDays(5);

        assertThat(reportRepository.findAll()).extracting(InspectionReportEntity::getId).containsExactly(recent.getId());
        // No result rows remain for the two removed reports.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM inspection_report_item WHERE report_id <> ?",
            Long.class, recent.getId())).isZero();
    }

    @Test
    void missingAndInaccessibleObjectsAndReportsAreNotFound() {
        InspectionReportEntity report = inspect(InspectionObjectType.HOST, 1);
        // An unknown report id, an unknown host and a host item asked for under a cluster each
        // raise NotFoundException.
        assertThatThrownBy(() -> reportService.getInspectionReportById(-1L)).isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> hostItemsOf(99L)).isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> reportService.getInspectionItemResult(1L, InspectionObjectType.OB_CLUSTER, 1L, TAG))
            .isInstanceOf(NotFoundException.class);

        // Host 1 becomes hidden: the single check answers false and the list filter answers empty.
        // These stubs take over from the allow-all ones for host reads.
        when(resourceFilterHelper.isResourceAccessible("HOST:READ", 1L)).thenReturn(false);
        when(resourceFilterHelper.getAccessibleResources(eq("HOST:READ"), anyList(), any())).thenReturn(List.of());

        // Calls on one object or report throw NotFoundException for the hidden host.
        assertThatThrownBy(() -> reportService.getInspectionReportById(report.getId()))
            .isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> reportService.cleanupInspectionReportById(report.getId()))
            .isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> modifyHostRules(FAST_RULES)).isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> reportService.getLatestReportItemInfo(InspectionObjectType.HOST, TAG, 1L))
            .isInstanceOf(NotFoundException.class);
        // Listing calls return empty results instead of throwing.
        assertThat(reportService.getInspectionItemResult(1L, InspectionObjectType.HOST, 1L, TAG)).isEmpty();
        assertThat(reportService.listInspectionReportOverview(null, null, null, null, Pageable.unpaged())).isEmpty();
        // The refused cleanup left the report in place.
        assertThat(reportRepository.count()).isEqualTo(1);
    }

    /**
     * Lists the items of any host id without a tag filter. An unknown id makes the call throw.
     */
    private List<InspectionItem> hostItemsOf(long hostId) {
        return itemService.listInspectionItems(InspectionObjectType.HOST, hostId, null, null, null, null,
            Pageable.unpaged()).getContent();
    }
}
