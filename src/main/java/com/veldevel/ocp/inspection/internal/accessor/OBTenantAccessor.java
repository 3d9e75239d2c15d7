/*
 * Exposes OB tenants as inspection objects, each with a parent cluster object. list and
 * getAccessibleObjIds both use listAllTenantWithAuth and drop MOVED_OUT tenants, while get checks
 * "TENANT:READ" and loads one tenant by id. convert shapes both tenant and parent info according
 * to the OB version.
 */
package com.veldevel.ocp.inspection.internal.accessor;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.security.AuthorizationFacade;
import com.veldevel.ocp.core.security.util.ResourceFilterHelper;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.obops.tenant.TenantService;
import com.veldevel.ocp.obops.tenant.model.Tenant;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("inspection_ob_tenant")
public class OBTenantAccessor implements ObjectAccessor {

    @Autowired
    private TenantService tenantService;
    @Autowired
    private AuthorizationFacade authorizationFacade;
    @Autowired
    private ResourceFilterHelper resourceFilterHelper;

    @Override
    public List<InspectionObj> list() {
        // Relies on listAllTenantWithAuth for permissions; only the MOVED_OUT filter is applied
        // here.
        List<Tenant> tenants =  tenantService.listAllTenantWithAuth();
        return tenants.stream()
            .filter(t -> !TenantStatus.MOVED_OUT.equals(t.getStatus()))
            .map(this::convert)
            .collect(Collectors.toList());
    }

    @Override
    public Optional<InspectionObj> get(Long id) {
        boolean tenantAccessible = isInspectionObjAccessible(id);
        if (!tenantAccessible) {
            return Optional.empty();
        }
        Tenant tenant = tenantService.getTenant(id);
        // A missing tenant yields empty, the same as an inaccessible one.
        if (tenant == null) {
            return Optional.empty();
        }
        return Optional.of(convert(tenant));
    }

    @Override
    public boolean isInspectionObjAccessible(Long id) {
        return resourceFilterHelper.isResourceAccessible("TENANT:READ", id);
    }

    @Override
    public List<Long> getAccessibleObjIds() {
        List<Tenant> tenants =  tenantService.listAllTenantWithAuth();
        return tenants.stream()
            .filter(t -> !TenantStatus.MOVED_OUT.equals(t.getStatus()))
            .map(Tenant::getId)
            .collect(Collectors.toList());
    }

    @Override
    public InspectionObjectType getObjectType() {
        return InspectionObjectType.OB_TENANT;
    }

    /**
     * For versions after "4.2.0" the tenant's role goes into its own "type" and the parent cluster
     * info gets no type; otherwise the cluster type goes to the parent. The mode is always stored.
     */
    private InspectionObj convert(Tenant tenant) {
        Map<String, String> tenantInfo = new HashMap<>();
        String clusterType = tenant.getClusterType().name();
        if (ObSdkUtils.versionAfter(tenant.getObVersion(), "4.2.0")) {
            tenantInfo.put("type", tenant.getRole().toString());
            clusterType = null;
        }
        tenantInfo.put("mode", tenant.getMode().name());

        Map<String, String> clusterInfo = OBClusterAccessor.buildClusterInfo(tenant.getObClusterId(),
            clusterType);
        // The parent is built from the tenant's cluster fields with type OB_CLUSTER and the same
        // OB version, and its info comes from OBClusterAccessor.buildClusterInfo.
        InspectionObj parent = InspectionObj.builder()
            .id(tenant.getClusterId())
            .name(tenant.getClusterName())
            .info(clusterInfo)
            .version(tenant.getObVersion())
            .objectType(InspectionObjectType.OB_CLUSTER)
            .build();
        return InspectionObj.builder()
            .id(tenant.getId())
            .name(tenant.getName())
            .objectType(InspectionObjectType.OB_TENANT)
            .version(tenant.getObVersion())
            .parent(parent)
            .info(tenantInfo)
            .build();
    }
}
