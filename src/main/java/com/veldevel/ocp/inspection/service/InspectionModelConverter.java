/*
 * Turns persistence entities and internal inspection models into the API model objects returned to
 * callers, as a Spring component holding one Jackson mapper, the tag repository and the i18n
 * resolver. Each overload copies fields through a builder and calls the other overloads for nested
 * parts, so a report pulls in its object, tag, items and report items. Names and descriptions are
 * localized for the locale bound to the current thread, read from LocaleContextHolder on each
 * call. Two static helpers convert between a version packed into an int, one byte per part, and
 * its dotted string form.
 */
package com.veldevel.ocp.inspection.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldevel.ocp.common.json.JacksonFactory;
import com.veldevel.ocp.common.util.ListUtils;
import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.core.i18n.I18nFieldResolver;
import com.veldevel.ocp.inspection.entity.InspectionArgumentEntity;
import com.veldevel.ocp.inspection.entity.InspectionItemEntity;
import com.veldevel.ocp.inspection.entity.InspectionParameterEntity;
import com.veldevel.ocp.inspection.entity.InspectionReportEntity;
import com.veldevel.ocp.inspection.entity.InspectionReportItemEntity;
import com.veldevel.ocp.inspection.entity.InspectionScheduleEntity;
import com.veldevel.ocp.inspection.entity.InspectionScheduleRuleEntity;
import com.veldevel.ocp.inspection.entity.InspectionScriptEntity;
import com.veldevel.ocp.inspection.entity.InspectionTagEntity;
import com.veldevel.ocp.inspection.helper.InspectionI18nHelper;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.internal.model.InspectionReport;
import com.veldevel.ocp.inspection.internal.model.Tag;
import com.veldevel.ocp.inspection.internal.util.InspectionUtils;
import com.veldevel.ocp.inspection.model.InspectionArgument;
import com.veldevel.ocp.inspection.model.InspectionItem;
import com.veldevel.ocp.inspection.model.InspectionObject;
import com.veldevel.ocp.inspection.model.InspectionReportAggrInfo;
import com.veldevel.ocp.inspection.model.InspectionReportItem;
import com.veldevel.ocp.inspection.model.InspectionReportOverview;
import com.veldevel.ocp.inspection.model.InspectionSchedule;
import com.veldevel.ocp.inspection.model.InspectionScheduleRule;
import com.veldevel.ocp.inspection.model.InspectionScript;
import com.veldevel.ocp.inspection.model.InspectionScriptParameter;
import com.veldevel.ocp.inspection.model.InspectionTag;
import com.veldevel.ocp.inspection.repo.InspectionTagRepository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class InspectionModelConverter {

    /**
     * Shared by every call; used to parse stored object text into a tree and to turn attribute
     * maps into JSON nodes.
     */
    private ObjectMapper mapper = JacksonFactory.yamlMapper();

    @Autowired
    private InspectionTagRepository tagRepository;

    @Autowired
    private I18nFieldResolver i18nFieldResolver;

    /**
     * Builds the item view with localized name and description, its tags, arguments and a dotted
     * version range. Also used as the mapper for inspection items when a full report is built.
     */
    public InspectionItem convert(InspectionItemEntity itemEntity) {
        Locale locale = LocaleContextHolder.getLocale();
        // Tags are looked up by the item id here; they are replaced further down when the entity
        // carries its own tags.
        List<InspectionTagEntity> tags = tagRepository.findAllBy(itemEntity.id);
        // The description is resolved for the locale first and then handed to the entity for its
        // own processing.
        String localizedDescription = InspectionI18nHelper.resolveDescription(itemEntity.descriptionI18nKey,
            itemEntity.description, i18nFieldResolver, locale);
        InspectionItem item = InspectionItem.builder()
            .id(itemEntity.id)
            .identifier(itemEntity.identifier)
            .name(InspectionI18nHelper.resolveName(itemEntity.nameI18nKey, itemEntity.name,
                i18nFieldResolver, locale))
            .tags(tags.stream().map(this::convert).collect(Collectors.toList()))
            .description(itemEntity.getProcessedDescription(localizedDescription))
            .configType(itemEntity.configType)
            .scriptId(itemEntity.scriptId)
            .minVersion(convertVersionToString(itemEntity.minVersion))
            .maxVersion(convertVersionToString(itemEntity.maxVersion))
            .state(itemEntity.state)
            .targetType(itemEntity.targetType)
            .rules(itemEntity.rules)
            .unit(itemEntity.unit)
            .build();
        // Arguments are only set when the entity has some, so an empty list leaves whatever the
        // builder produced.
        if (ObjectUtils.isNotEmpty(itemEntity.arguments)) {
            item.args = itemEntity.arguments.stream().map(this::convert).collect(Collectors.toList());
        }
        // Tags held on the entity win over the repository lookup done above.
        if (ObjectUtils.isNotEmpty(itemEntity.tags)) {
            item.tags = itemEntity.tags.stream().map(this::convert).collect(Collectors.toList());
        }
        return item;
    }

    /**
     * The parameter goes through the parameter overload, so its description is localized too.
     */
    public InspectionArgument convert(InspectionArgumentEntity argEntity) {
        return InspectionArgument.builder()
            .parameter(convert(argEntity.param))
            .value(argEntity.value)
            .build();
    }

    /**
     * Gives the report summary without items. The end time is taken from the report's update time.
     */
    public InspectionReportOverview convert(InspectionReportEntity reportEntity) {
        return InspectionReportOverview.builder()
            .inspectionObject(convert(reportEntity.objectInfo))
            .highRiskCount(reportEntity.highRiskCount)
            .mediumRiskCount(reportEntity.mediumRiskCount)
            .lowRiskCount(reportEntity.lowRiskCount)
            .startTime(reportEntity.startTime)
            .endTime(reportEntity.updateTime)
            .itemTotalCount(reportEntity.itemCount)
            .itemFinishedCount(reportEntity.finishedCount)
            .tag(convert(reportEntity.tag))
            .taskId(reportEntity.taskId)
            .taskState(reportEntity.taskState)
            .id(reportEntity.id).build();
    }

    /**
     * The parameter type is passed on as its string form.
     */
    public InspectionScriptParameter convert(InspectionParameterEntity paramEntity) {
        Locale locale = LocaleContextHolder.getLocale();
        return InspectionScriptParameter.builder()
            .id(paramEntity.id)
            .name(paramEntity.name)
            .description(InspectionI18nHelper.resolveDescription(paramEntity.descriptionI18nKey,
                paramEntity.description, i18nFieldResolver, locale))
            .type(paramEntity.type.toString())
            .sample(paramEntity.sample)
            .required(paramEntity.required)
            .defaultValue(paramEntity.defaultValue)
            .build();
    }

    /**
     * Name and description fall back to the stored text through the i18n helper when a key does
     * not resolve.
     */
    public InspectionTag convert(InspectionTagEntity tagEntity) {
        Locale locale = LocaleContextHolder.getLocale();
        return InspectionTag.builder()
            .id(tagEntity.id)
            .name(InspectionI18nHelper.resolveName(tagEntity.nameI18nKey, tagEntity.name,
                i18nFieldResolver, locale))
            .description(InspectionI18nHelper.resolveDescription(tagEntity.descriptionI18nKey,
                tagEntity.description, i18nFieldResolver, locale))
            .configType(tagEntity.configType)
            .build();
    }

    /**
     * Same summary as the entity overload, built from the internal report model; its tag and
     * object go through the Tag and InspectionObj overloads.
     */
    public InspectionReportOverview convert(InspectionReport report) {
        return InspectionReportOverview.builder()
            .taskState(report.getTaskState())
            .tag(convert(report.getTag()))
            .inspectionObject(convert(report.getObj()))
            .taskId(report.getTaskId())
            .itemTotalCount(report.getItemCount())
            .endTime(report.getEndTime())
            .startTime(report.getStartTime())
            .lowRiskCount(report.getLowRiskCount())
            .mediumRiskCount(report.getMediumRiskCount())
            .highRiskCount(report.getHighRiskCount())
            .itemFinishedCount(report.getFinishedCount())
            .id(report.getId())
            .build();
    }

    /**
     * Copies fields as they are, with no localization.
     */
    public InspectionTag convert(Tag tag) {
        return InspectionTag.builder()
            .description(tag.getDescription())
            .configType(tag.getConfigType())
            .name(tag.getName())
            .id(tag.getId())
            .build();
    }

    /**
     * Full report: the summary fields plus every inspection item, localized through the item
     * overload, and every raw report item. The two lists are mapped independently and are not
     * matched to each other here.
     */
    public com.veldevel.ocp.inspection.model.InspectionReport convert(InspectionReportEntity reportEntity,
        List<InspectionReportItemEntity> reportItems,
        List<InspectionItemEntity> inspectionItems) {
        return com.veldevel.ocp.inspection.model.InspectionReport.builder()
            .id(reportEntity.id)
            .inspectionObject(convert(reportEntity.objectInfo))
            .highRiskCount(reportEntity.highRiskCount)
            .mediumRiskCount(reportEntity.mediumRiskCount)
            .lowRiskCount(reportEntity.lowRiskCount)
            .startTime(reportEntity.startTime)
            .endTime(reportEntity.updateTime)
            .itemTotalCount(reportEntity.itemCount)
            .itemFinishedCount(reportEntity.finishedCount)
            .tag(convert(reportEntity.tag))
            .taskId(reportEntity.taskId)
            .taskState(reportEntity.taskState)
            .inspectionItems(inspectionItems.stream().map(this::convert).collect(Collectors.toList()))
            .reportItems(reportItems.stream().map(this::convertToReportItem).collect(Collectors.toList()))
            .build();
    }

    /**
     * Plain field copy of a single check result: the target, key, level and both the value and the
     * raw value.
     */
    public InspectionReportItem convertToReportItem(InspectionReportItemEntity reportItemEntity) {
        return InspectionReportItem.builder()
            .itemId(reportItemEntity.itemId)
            .target(reportItemEntity.target)
            .key(reportItemEntity.key)
            .level(reportItemEntity.level)
            .value(reportItemEntity.value)
            .rawValue(reportItemEntity.rawValue)
            .build();
    }

    /**
     * Each schedule rule is rebuilt from its cron expression by the rule overload.
     */
    public InspectionSchedule convert(InspectionScheduleEntity scheduleEntity) {
        return InspectionSchedule.builder()
            .deadline(scheduleEntity.deadline)
            .state(scheduleEntity.state)
            .rules(scheduleEntity.rules.stream().map(this::convert).collect(Collectors.toList()))
            .build();
    }

    /**
     * The rule's fields come from parsing the cron text; only the tag id is copied afterwards, so
     * the rule entity needs a tag.
     */
    public InspectionScheduleRule convert(InspectionScheduleRuleEntity scheduleRuleEntity) {
        InspectionScheduleRule rule = InspectionUtils.parseToScheduleInfo(scheduleRuleEntity.cron);
        rule.tagId = scheduleRuleEntity.tag.id;
        return rule;
    }

    /**
     * Converts parents recursively, so a chain of objects becomes a nested chain of API objects.
     */
    public InspectionObject convert(InspectionObj obj) {
        InspectionObject parent = null;
        if (obj.getParent() != null) {
            parent = convert(obj.getParent());
        }
        Map<String, String> info = obj.getInfo();
        // A missing info map becomes an empty one, so the result carries an empty JSON object
        // rather than a null node.
        if (info == null) {
            info = new HashMap<>();
        }
        return InspectionObject.builder()
            .name(obj.getName())
            .inspectionObjectType(obj.getObjectType())
            .objectId(obj.getId())
            .parent(parent)
            .info(mapper.convertValue(info, JsonNode.class))
            .build();
    }

    /**
     * Parses stored object text with the shared mapper and builds the object from the tree.
     */
    public InspectionObject convert(String info) {
        try {
            JsonNode obj = mapper.readTree(info);
            return InspectionObject.from(obj);
        } catch (Exception e) {
            // Any failure, parsing or building, is logged with the raw text and rethrown
            // unchecked; the thrown exception carries the text but not the cause.
            log.error("Inspection object parse error: {}", info, e);
            throw new RuntimeException("inspection object error: " + info);
        }
    }

    /**
     * The script's parameters go through the parameter overload, so their descriptions are
     * localized too.
     */
    public InspectionScript convert(InspectionScriptEntity script) {
        Locale locale = LocaleContextHolder.getLocale();
        return InspectionScript.builder()
            .content(script.content)
            .name(InspectionI18nHelper.resolveName(script.nameI18nKey, script.name,
                i18nFieldResolver, locale))
            .description(InspectionI18nHelper.resolveDescription(script.descriptionI18nKey,
                script.description, i18nFieldResolver, locale))
            .language(script.language)
            .id(script.id)
            .parameters(script.parameters.stream().map(this::convert).collect(Collectors.toList()))
            .build();
    }

    /**
     * Pairs one report item with the inspection item it belongs to: the result holds a one-element
     * list with that report item, plus the item's rules, localized name and processed description.
     */
    public InspectionReportAggrInfo.InspectionItemResult convertToInspectionItemResult(
        InspectionReportItemEntity inspectionReportItem, InspectionItemEntity inspectionItem) {
        Locale locale = LocaleContextHolder.getLocale();
        String localizedDescription = InspectionI18nHelper.resolveDescription(inspectionItem.descriptionI18nKey,
            inspectionItem.description, i18nFieldResolver, locale);
        return InspectionReportAggrInfo.InspectionItemResult.builder()
            .itemId(inspectionReportItem.getItemId())
            .reportItems(ListUtils.listOf(convertToReportItem(inspectionReportItem)))
            .rules(inspectionItem.getRules())
            .name(InspectionI18nHelper.resolveName(inspectionItem.nameI18nKey, inspectionItem.name,
                i18nFieldResolver, locale))
            .description(inspectionItem.getProcessedDescription(localizedDescription))
            .build();
    }

    /**
     * Groups item results already built by the caller under the report's id, object fields, tag
     * and time span; the end time is the report's update time.
     */
    public InspectionReportAggrInfo convertToInspectionResultInfo(InspectionReportEntity inspectionReport,
        List<InspectionReportAggrInfo.InspectionItemResult> inspectionItemResults) {
        return InspectionReportAggrInfo.builder()
            .reportId(inspectionReport.getId())
            .objectId(inspectionReport.getObjectId())
            .objectType(inspectionReport.getObjectType())
            .objectName(inspectionReport.getObjectName())
            .tag(convert(inspectionReport.getTag()))
            .startTime(inspectionReport.getStartTime())
            .endTime(inspectionReport.getUpdateTime())
            .itemResults(inspectionItemResults)
            .build();
    }

    public static String convertVersionToString(Integer version) {
        if (version != null) {
            Byte[] bytes = new Byte[] {
                (byte) (version >>> 24),
                (byte) (version >>> 16),
                (byte) (version >>> 8),
                version.byteValue()
            };
            return Arrays.stream(bytes).map(b -> String.valueOf(Byte.toUnsignedInt(b))).collect(Collectors.joining("."));
        }
        return "0";
    }

    /**
     * Packs up to four dotted parts into one int, high byte first; missing parts count as zero and
     * parts after the fourth are ignored, so "1.2.3" gives 0x01020300. Blank input gives 0, and a
     * non-numeric part makes parseInt throw NumberFormatException.
     */
    public static int convertVersionToInt(String version) {
        if (StringUtils.isNotBlank(version)) {
            String[] nums = version.split("\\.");
            int v = 0;
            for (int i = 0; i < 4; i += 1) {
                if (i < nums.length) {
                    String num = nums[i];
                    // Drops any suffix after a dash, so "1-beta" reads as 1.
                    if (num.contains("-")) {
                        num = num.substring(0, num.indexOf('-'));
                    }
                    // Only the low 8 bits of each part are kept, so 300 is stored as 44.
                    byte b = (byte) Integer.parseInt(num);
                    // The byte is sign-extended when shifted, so the mask keeps only its own 8
                    // bits. For "0.200" the second part, -56 as a byte, shifted by 16 sets bits
                    // above 23 as well; the mask 0xff0000 clears them. A first part of 128 or more
                    // makes the whole result negative, which the string converter reads back as
                    // unsigned.
                    v |= (b << (24 - (i * 8))) & (0xff << (24 - (i * 8)));
                }
            }
            return v;
        }
        return 0;
    }
}
