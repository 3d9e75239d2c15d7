/*
 * Calls the agent on one host over HTTP. init lazily creates an HttpTemplate from the executor
 * properties for the host id. api posts a request body after converting script-style maps into
 * lists, and returns the response data.
 */
package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.compute.host.ExecutorPropertiesBuilder;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.executor.internal.template.HttpTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Agent {

  private Long hostId;
  private boolean initialized = false;
  private ExecutorPropertiesBuilder propertiesBuilder;
  private HttpTemplate httpTemplate;

  public Agent(Long hostId) {
    this.hostId = hostId;
  }

  void init() {
    if (!this.initialized) {
      doInit();
    }
  }

  /**
   * init must have run first, since httpTemplate is set only by doInit.
   */
  public Object api(String url, Object requestBody) {
    return this.httpTemplate.post(url, Object.class, convert(requestBody)).getData();
  }

  private void doInit() {
    propertiesBuilder = BeanUtils.getBean(ExecutorPropertiesBuilder.class);
    httpTemplate = new HttpTemplate(propertiesBuilder.buildAgentExecutorProperties(hostId));
    initialized = true;
  }

  // Maps whose keys are exactly "0".."n-1" (script arrays) become lists, recursively.
  @SuppressWarnings("unchecked")
  Object convert(Object obj) {
    if (obj instanceof Map) {
      // Sorting by length and then by text gives numeric order, for example "0","1","2","10"
      // instead of the text order "0","1","10","2".
      List<String> keys = ((Map<String, Object>) obj)
          .keySet()
          .stream()
          .sorted(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()))
          .collect(Collectors.toList());
      boolean isArray = true;
      // Example: keys {"1","0"} sort to "0","1" and match their positions, so the map becomes a
      // two-element list. Keys {"0","2"} fail at position 1, so the map stays a map. An empty map
      // has no keys and becomes an empty list.
      for (int i = 0; i < keys.size(); i++) {
        String key = keys.get(i);
        try {
          int k = Integer.parseInt(key);
          if (k != i) {
            isArray = false;
            break;
          }
        } catch (Exception e) {
          isArray = false;
          break;
        }
      }
      if (isArray) {
        List<Object> list = new ArrayList<>();
        for (String key : keys) {
          list.add(convert(((Map<String, Object>) obj).get(key)));
        }
        return list;
      } else {
        // Non-array maps and lists are changed in place, with each value replaced by its converted
        // form.
        for (String key : keys) {
          ((Map<String, Object>) obj).put(key, convert(((Map<String, Object>) obj).get(key)));
        }
        return obj;
      }
    } else if (obj instanceof List) {
      List<Object> list = (List<Object>) obj;
      for (int i = 0; i < list.size(); i++) {
        list.set(i, convert(list.get(i)));
      }
      return list;
    } else {
      return obj;
    }
  }
}
