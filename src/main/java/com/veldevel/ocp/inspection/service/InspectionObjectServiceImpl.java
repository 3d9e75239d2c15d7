/*
 * Serves the paged list of inspection objects of one type, each with its schedule state and latest
 * report summaries. All objects of the type are loaded and get a schedule state computed and set
 * on them. They are then filtered and paged in memory, and only the objects on the requested page
 * are turned into overviews. The tag ids are read once per request and shared by every overview on
 * the page.
 */
package com.veldevel.ocp.inspection.service;

import com.veldevel.ocp.common.pagination.PaginatedResult;
import com.veldevel.ocp.common.pagination.PaginationUtils;
import com.veldevel.ocp.inspection.InspectionObjectService;
import com.veldevel.ocp.inspection.entity.InspectionScheduleEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionScheduleState;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.internal.InspectionObjectManager;
import com.veldevel.ocp.inspection.internal.InspectionObjectReportManager;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.internal.model.InspectionReport;
import com.veldevel.ocp.inspection.model.InspectionObjectOverview;
import com.veldevel.ocp.inspection.repo.InspectionScheduleRepository;
import com.veldevel.ocp.inspection.repo.InspectionTagRepository;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class InspectionObjectServiceImpl implements InspectionObjectService {

    @Autowired
    private InspectionObjectManager objectManager;

    @Autowired
    private InspectionTagRepository tagRepository;

    @Autowired
    private InspectionObjectReportManager objectReportManager;

    @Autowired
    private InspectionScheduleRepository scheduleRepository;

    @Autowired
    InspectionModelConverter converter;

    /**
     * Filters are combined with AND, and an empty or null filter matches every object; name and
     * parent name are case-sensitive substring matches. Schedule states are computed before
     * filtering because the state filter reads them.
     */
    @Override
    public Page<InspectionObjectOverview> listInspectionObjectOverview(InspectionObjectType objectType,
        List<Long> objectIds,
        List<InspectionScheduleState> scheduleStates,
        String name,
        String parentName,
        Pageable pageable) {
        List<InspectionObj> objects = objectManager.listObjectOf(objectType);
        objects = objects.stream()
            .map(this::updateScheduleState)
            .filter(o -> ObjectUtils.isEmpty(scheduleStates) || scheduleStates.contains(o.getScheduleState()))
            .filter(o -> StringUtils.isEmpty(name) || (StringUtils.isNotEmpty(name) && o.getName().contains(name)))
            .filter(o -> StringUtils.isEmpty(parentName) || (o.getParent() != null
                && o.getParent().getName().contains(parentName)))
            .filter(o -> ObjectUtils.isEmpty(objectIds)
                || (ObjectUtils.isNotEmpty(objectIds) && objectIds.contains(o.getId())))
            .collect(Collectors.toList());

        // An unpaged request is served as page 0 with Integer.MAX_VALUE as the size, so it returns
        // every filtered object.
        PaginatedResult<InspectionObj> result =
            PaginationUtils.paging(objects,
                pageable.isPaged() ? pageable.getPageNumber() : 0,
                pageable.isPaged() ? pageable.getPageSize() : Integer.MAX_VALUE);
        Page<InspectionObj> pageOfObjects = new PageImpl<>(result.getList(), pageable, result.getTotalElements());
        List<Long> tags = tagRepository.findAllId();
        return pageOfObjects.map(o -> genObjectOverview(o, tags));
    }

    /**
     * Mutates and returns the same object. The object's own schedule is used first and the global
     * schedule only when it has none.
     */
    private InspectionObj updateScheduleState(InspectionObj obj) {
        Optional<InspectionScheduleEntity> scheduleOpt = scheduleRepository
            .findDistinctFirstByObjectTypeAndObjectId(obj.getObjectType(), obj.getId());
        InspectionScheduleEntity schedule = scheduleOpt
            .orElseGet(() -> scheduleRepository.findGlobalSchedule().orElse(null));
        InspectionScheduleState state;
        if (schedule == null) {
            state = InspectionScheduleState.INACTIVE;
        } else {
            state = checkInspectionScheduleState(schedule.deadline, schedule.state);
        }
        // The deadline shown comes only from the object's own schedule; with the global fallback
        // the deadline is null, although the global deadline still decides EXPIRED.
        OffsetDateTime deadline = scheduleOpt.map(scheduleEntity -> scheduleEntity.deadline).orElse(null);
        obj.setScheduleState(state);
        obj.setDeadline(deadline);
        return obj;
    }

    private InspectionObjectOverview genObjectOverview(InspectionObj obj, List<Long> tags) {
        List<InspectionReport> reports = objectReportManager.getObjectLatestReport(obj.getObjectType(), obj.getId(),
            tags);
        return InspectionObjectOverview.builder()
            .scheduleState(obj.getScheduleState())
            .inspectionObject(converter.convert(obj))
            .reportOverviews(reports.stream().map(converter::convert).collect(Collectors.toList()))
            .deadline(obj.getDeadline())
            .build();
    }

    /**
     * For example, an ACTIVE schedule whose deadline has passed gives EXPIRED, an ACTIVE one with
     * a null deadline stays ACTIVE, and any other stored state gives INACTIVE.
     */
    private InspectionScheduleState checkInspectionScheduleState(OffsetDateTime deadline, InspectionState state) {
        if (state == InspectionState.ACTIVE) {
            // ACTIVE to EXPIRED when deadline is defined and has a time to expire
            if (deadline != null) {
                OffsetDateTime now = OffsetDateTime.now();
                if (now.isAfter(deadline)) {
                    return InspectionScheduleState.EXPIRED;
                }
            }
            return InspectionScheduleState.ACTIVE;
        }
        // INACTIVE
        return InspectionScheduleState.INACTIVE;
    }

}
