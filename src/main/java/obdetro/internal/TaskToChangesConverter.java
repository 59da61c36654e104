/*
 * Turns a task into one XML action element. Its type comes from the task's severity, its dev from
 * a system property or the task owner, and its issue from the task key. The escaped summary
 * becomes the body and always ends with a period.
 */
package obdetro.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.mylyn.tasks.core.ITask;

public class TaskToChangesConverter {
    
    public static final String SEVERITY_ATTR = "bug_severity";
	public static final String DEFAULT_TASK_OWNER_PROPERTY = "default.task.owner";

    /**
     * Severities not listed here, and a missing severity, become FIX in getActionType.
     */
    public static final Map<String, ChangesActionType> SEVERITY_TO_ACTION_TYPE = new HashMap<>();
    static {
        SEVERITY_TO_ACTION_TYPE.put("enhancement", ChangesActionType.ADD);
        SEVERITY_TO_ACTION_TYPE.put("task", ChangesActionType.ADD);
    }

    public static String toActionElement(ITask task) {
        String res = "<action type=\"" + getActionType(task) + "\"";
        String dev = getActionDev(task);
        if (dev != null) {
            res += " dev=\"" + escapeForXml(dev) + "\"";
        }
		if (task.getTaskKey() != null) {
            res += " issue=\"" + escapeForXml(task.getTaskKey()) + "\"";
        }
        // Example: a summary of Fix login is written as "Fix login." and one already ending in a
        // period is left alone.
        res += ">" + addDot(escapeForXml(task.getSummary())) + "</action>";
        return res;
    }

    /**
     * Ampersands are replaced first, so the entities added after them are not escaped a second
     * time.
     */
    private static String escapeForXml(String text) {
        return text
                .replaceAll("&", "&amp;")
                .replaceAll("\"", "&quot;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
        ;
    }

    private static String addDot(String text) {
        return text.endsWith(".") ? text : text + ".";
    }

    private static String getActionDev(ITask task) {
        // A set system property overrides the owner for every task; otherwise local tasks, or
        // tasks with no owner, get no dev attribute.
        return System.getProperty(
                DEFAULT_TASK_OWNER_PROPERTY,
                "local".equals(task.getConnectorKind()) ? null : task.getOwner());
    }

    private static String getActionType(ITask task) {
        // Example: severity enhancement gives "add", while critical or no severity gives "fix".
        ChangesActionType res = SEVERITY_TO_ACTION_TYPE.get(task.getAttribute(SEVERITY_ATTR));
        if (res == null) {
            res = ChangesActionType.FIX;    
        }
        return res.name().toLowerCase();
    }

}
