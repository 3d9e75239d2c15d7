/*
 * Removes inspection schedules when the object they inspect is deleted. Each handler takes the id
 * from a delete event for an OB cluster, tenant, OBProxy cluster or host. It logs the id and
 * passes it with the matching InspectionObjectType to deleteObjectSchedule.
 */
package com.veldevel.ocp.inspection.listener;

import com.veldevel.ocp.compute.host.event.DeleteHostEvent;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.inspection.InspectionScheduleService;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.obops.cluster.event.DeleteClusterEvent;
import com.veldevel.ocp.obops.tenant.event.DeleteTenantEvent;
import com.veldevel.ocp.obproxyops.event.DeleteObproxyClusterEvent;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class InspectionScheduleCleanupListener {

    @Autowired
    private InspectionScheduleService inspectionScheduleService;

    @EventListener
    public void onDeleteCluster(DeleteClusterEvent event) {
        Long clusterId = event.getClusterId();
        log.info("Detect cluster deleted, clean up inspection schedule, clusterId={}", clusterId);
        inspectionScheduleService.deleteObjectSchedule(InspectionObjectType.OB_CLUSTER, clusterId);
    }

    @EventListener
    public void onDeleteTenant(DeleteTenantEvent event) {
        Long tenantId = event.getTenantId();
        log.info("Detect tenant deleted, clean up inspection schedule, tenantId={}", tenantId);
        inspectionScheduleService.deleteObjectSchedule(InspectionObjectType.OB_TENANT, tenantId);
    }

    @EventListener
    public void onDeleteObproxyCluster(DeleteObproxyClusterEvent event) {
        // This event carries the whole cluster entity rather than an id, so the id is read from it
        // both for the log and for the delete call.
        ObproxyClusterEntity cluster = event.getObproxyClusterEntity();
        log.info("Detect obproxy cluster deleted, clean up inspection schedule, clusterId={}", cluster.getId());
        inspectionScheduleService.deleteObjectSchedule(InspectionObjectType.OB_PROXY, cluster.getId());
    }

    @EventListener
    public void onDeleteHost(DeleteHostEvent event) {
        Long hostId = event.getHostId();
        log.info("Detect host deleted, clean up inspection schedule, hostId={}", hostId);
        inspectionScheduleService.deleteObjectSchedule(InspectionObjectType.HOST, hostId);
    }
}
