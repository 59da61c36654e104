/*
 * Helpers over an SWT widget tree. One does a depth-first search for a control of a given type
 * that carries a marker value. Another expands nested collapsible sections by matching their
 * titles in order, descending through unlabeled composites until the next title appears. Closed
 * sections are opened by sending a mouse-up to their title control, and the last helper copies
 * plain text to the clipboard.
 */
package obdetro.internal.util;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class SwtUtil {
    /**
     * Pre-order depth-first: a matching child is returned before any search inside it, the first
     * match in child order wins, and the result is null when nothing matches.
     */
    public static <T extends Control> T findControl(Composite c, Class<T> type, String markerName, Object marker) {
        Assert.isNotNull(c);
        Assert.isNotNull(type);
        Assert.isNotNull(markerName);
        Assert.isNotNull(marker);

        for (Control child : c.getChildren()) {

            // isAssignableFrom accepts subclasses, so passing Control.class matches any control
            // holding the marker.
            if (type.isAssignableFrom(child.getClass()) && marker.equals(child.getData(markerName))) {
                @SuppressWarnings("unchecked")
                T res = (T) child;
                return res;
            } else if (child instanceof Composite) {
                T found = findControl((Composite) child, type, markerName, marker);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Expands a section labeled by first string of @param sections, and then section labeled by second one etc.
     */
    public static void expandSectionsPath(Composite parent, String... sections) {
        Assert.isNotNull(parent, "parent");
        Assert.isNotNull(sections, "sections");

        expandSectionsPath(parent, 0, sections);
    }

    /**
     * Returns true once sections[from] is found under parent, even if deeper titles are missing,
     * and false once from runs past the end.
     */
    private static boolean expandSectionsPath(Composite parent, int from, String... sections) {
        if (from >= sections.length) {
            return false;
        }
        // Direct children are checked before any descent, so a section at this level wins over a
        // deeper one with the same title.
        for (Control child : parent.getChildren()) {
            if (child instanceof ExpandableComposite) {
                ExpandableComposite section = (ExpandableComposite) child;
                // Titles are compared exactly and case-sensitively.
                if (sections[from].equals(section.getText())) {

                    // expand the branch
                    if (!section.isExpanded()) {
                        clickOnTitle(section);
                    }

                    // expand the inner one level deeper
                    expandSectionsPath(section, from + 1, sections);
                    return true;
                }
            }
        }

        // try to go deeper for the section given by sections[from]
        for (Control child : parent.getChildren()) {
            if (child instanceof Composite) {
                if (expandSectionsPath((Composite) child, from, sections)) {
                    return true;
                }
            }
        }
        return false;
        
    }

    /**
     * Only the first Label or Hyperlink child gets the event; with neither present, nothing
     * happens.
     */
    public static void clickOnTitle(ExpandableComposite section) {
        Control label = null;
        for (Control child : section.getChildren()) {
            if (child instanceof Label || child instanceof Hyperlink) {
                label = child;
                System.out.println("Clicking Label or Hyperlink: " + label);
                // Sends a mouse-up with a default event, as if the title had been clicked.
                label.notifyListeners(SWT.MouseUp, new Event());
                break;
            }
        }
    }

    /**
     * Creating an SWT Clipboard requires the display's UI thread, so callers must run on it.
     */
    public static void copyToClipboard(String text) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        Clipboard clipboard = new Clipboard(display);
        try {
            clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        } finally {
            // The finally block disposes of the native clipboard handle even when setContents
            // throws.
            clipboard.dispose();
        }
    }
}
