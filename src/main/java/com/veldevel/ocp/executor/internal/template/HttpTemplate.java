package com.veldevel.ocp.executor.internal.template;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldevel.ocp.executor.model.AgentResponse;
import com.veldevel.ocp.executor.model.ExecutorProperties;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Posts JSON to the agent of one host and reads its {successful, data} reply.
 */
public class HttpTemplate {
    /**
     * Allows 10 seconds to connect; the overall response limit is set per request below.
     * HttpClient is thread-safe, so one static client serves all hosts.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final String baseUrl;

    public HttpTemplate(ExecutorProperties properties) {
        this.baseUrl = "http://" + properties.getHost() + ":" + properties.getPort();
    }

    /**
     * Throws when the agent cannot be reached or answers with an HTTP error status.
     */
    public <T> AgentResponse<T> post(String path, Class<T> type, Object body) {
        try {
            // The 60-second timeout covers waiting for the response, separately from the 10-second
            // connect limit.
            HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(body)))
                .build();
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            // Integer division accepts 200 to 299. For example, 404 / 100 = 4 is rejected, and the
            // body is kept in the message.
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException(
                    "agent " + baseUrl + path + " answered " + response.statusCode() + ": " + response.body());
            }
            // Building AgentResponse<type> lets Jackson bind data as T instead of a generic map.
            // The successful flag is not checked here, so callers have to read it.
            return MAPPER.readValue(response.body(),
                MAPPER.getTypeFactory().constructParametricType(AgentResponse.class, type));
        } catch (IOException e) {
            // Jackson's JsonProcessingException is an IOException, so errors writing the body or
            // parsing the reply also land here.
            throw new IllegalStateException("agent call " + baseUrl + path + " failed", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, so code up
            // the stack can still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("agent call " + baseUrl + path + " interrupted", e);
        }
    }
}
