/*
 * These tests check the JAVASCRIPT engine instance. It compiles a named Script into a
 * CompiledScript, and failures at compile time or call time are expected to come back as
 * InspectionScriptException carrying the script name. A call runs against an InspectionContext:
 * the context's arguments appear to the script as `args`, converted by their parameter type.
 * Objects put into the context, such as a report, are visible under their key, and the value of
 * the script's last expression is returned from call.
 */
package com.veldevel.ocp.inspection.internal.script;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.veldevel.ocp.inspection.enums.InspectionParameterType;
import com.veldevel.ocp.inspection.internal.exception.InspectionScriptException;
import com.veldevel.ocp.inspection.internal.model.CompiledScript;
import com.veldevel.ocp.inspection.internal.model.InspectionArgument;
import com.veldevel.ocp.inspection.internal.model.InspectionContext;
import com.veldevel.ocp.inspection.internal.model.Report;
import com.veldevel.ocp.inspection.internal.model.Script;

import java.util.List;

import org.junit.jupiter.api.Test;

class NashornScriptEngineTest {

    /**
     * Goes through ScriptEngineInstance.JAVASCRIPT.instance() each time; the third Script argument
     * names the engine type.
     */
    private static CompiledScript compile(String name, String content) {
        return ScriptEngineInstance.JAVASCRIPT.instance().compile(new Script(name, content, "JAVASCRIPT"));
    }

    @Test
    void compileErrorNamesTheScript() {
        // "var x = ;" is a syntax error. The message must name the script but must not contain
        // "eval", so the engine's own naming is expected to be replaced.
        assertThatThrownBy(() -> compile("check_disk", "var x = ;"))
            .isInstanceOf(InspectionScriptException.class)
            .hasMessageContaining("check_disk")
            .hasMessageNotContaining("eval");
    }

    @Test
    void errorAtCallIsWrapped() {
        // This compiles without error; the throw runs only when the script is called, so this case
        // tests wrapping at call time.
        CompiledScript script = compile("check_boom", "throw new Error('boom');");
        assertThatThrownBy(() -> script.call(new InspectionContext()))
            .isInstanceOf(InspectionScriptException.class)
            .hasMessageContaining("boom")
            .hasMessageContaining("check_boom");
    }

    @Test
    void scriptSeesArgumentsAndWritesTheReport() {
        InspectionContext context = new InspectionContext();
        // The NUMBER "5" is expected to print back as "5" through String(), and the LIST text "[a,
        // b]" is expected to become indexable elements, so hosts[1] is "b".
        context.setArguments(List.of(
            InspectionArgument.of("limit", "5", InspectionParameterType.NUMBER, null, true),
            InspectionArgument.of("hosts", "[a, b]", InspectionParameterType.LIST, null, true)));
        Report report = new Report(1L, 2L, "host1");
        context.put("report", report);

        // The script writes a null first argument, then key, value and detail, which are read back
        // below.
        Object result = compile("check_ok", "report.write(null, 'limit', String(args.limit), args.hosts[1]); 'done'")
            .call(context);

        // The trailing expression 'done' becomes the return value of call.
        assertThat(result).isEqualTo("done");
        assertThat(report.reportItems).singleElement().satisfies(r -> {
            assertThat(r.key).isEqualTo("limit");
            assertThat(r.value).isEqualTo("5");
            assertThat(r.detail).isEqualTo("b");
        });
    }
}
