// Stand-in for the metric store (the real one is a Prometheus-style server). It answers from the CSV
// sample file named by the setting ocp.monitor.sample-file: header "metric,labels,timestamp,value",
// labels as k1=v1;k2=v2, timestamp in epoch seconds.
package com.veldevel.ocp.monitor;

import com.veldevel.ocp.monitor.param.MetricQueryParam;
import com.veldevel.ocp.monitor.param.OcpPrometheusLabel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MetricQueryService {
    @Value("${ocp.monitor.sample-file}")
    private String sampleFile;

    /**
     * Keeps the rows of the metric whose labels match every given label and whose time lies in
     * [startTime, endTime], and sums the values per timestamp within each group of the group-by
     * labels.
     */
    public List<MetricResult> queryMetric(MetricQueryParam param) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Path.of(sampleFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long start = param.getStartTime().toEpochSecond();
        long end = param.getEndTime().toEpochSecond();
        Map<Map<String, String>, TreeMap<Long, Double>> groups = new LinkedHashMap<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split(",", 4);
            if (fields.length < 4 || !fields[0].trim().equals(param.getMetric())) {
                continue;
            }
            Map<String, String> labels = new HashMap<>();
            for (String pair : fields[1].split(";")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    labels.put(kv[0].trim(), kv[1].trim());
                }
            }
            long time = Long.parseLong(fields[2].trim());
            if (time < start || time > end || !matches(labels, param.getPrometheusLabels())) {
                continue;
            }
            Map<String, String> group = new LinkedHashMap<>();
            if (param.getGroupBy() != null) {
                param.getGroupBy().stream().filter(labels::containsKey).forEach(k -> group.put(k, labels.get(k)));
            }
            groups.computeIfAbsent(group, g -> new TreeMap<>())
                .merge(time * 1000, Double.parseDouble(fields[3].trim()), Double::sum);
        }
        List<MetricResult> results = new ArrayList<>();
        groups.forEach((group, points) -> {
            List<MetricResult.Point> data = new ArrayList<>();
            points.forEach((time, value) -> data.add(new MetricResult.Point(time, value)));
            results.add(new MetricResult(data, new MetricResult.Measurement(group)));
        });
        return results;
    }

    private boolean matches(Map<String, String> labels, List<OcpPrometheusLabel> wanted) {
        return wanted == null || wanted.stream().allMatch(l -> l.getValue().equals(labels.get(l.getKey())));
    }
}
