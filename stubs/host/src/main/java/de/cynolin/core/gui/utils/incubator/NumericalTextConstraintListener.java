/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.gui.utils.incubator;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Lets only numbers into a text field. The stand-in knows one constraint, whole non-negative
 * numbers: every typed or pasted character must be a digit.
 */
public class NumericalTextConstraintListener implements VerifyListener {

    public NumericalTextConstraintListener(Text text, int constraints) {
    }

    @Override
    public void verifyText(VerifyEvent event) {
        for (char c : event.text.toCharArray()) {
            if (!Character.isDigit(c)) {
                event.doit = false;
                return;
            }
        }
    }
}
