/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.workflow.model.api;

import java.util.UUID;

/**
 * A coloured text box drawn behind the nodes of a workflow.
 */
public class WorkflowLabel {

    /** Where the text stands in the label. */
    public enum LabelPosition {
        TOPLEFT, TOPRIGHT
    }

    private final String identifier = UUID.randomUUID().toString();

    private final String text;

    private int[] location = { 0, 0 };

    private int[] size = { 0, 0 };

    private int alpha;

    private LabelPosition labelPosition = LabelPosition.TOPLEFT;

    private int[] colorBackground = { 255, 255, 255 };

    private int zIndex;

    public WorkflowLabel(String text) {
        this.text = text;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getText() {
        return text;
    }

    public void setLocation(int x, int y) {
        location = new int[] { x, y };
    }

    public int[] getLocation() {
        return location;
    }

    public void setSize(int width, int height) {
        size = new int[] { width, height };
    }

    public int[] getSize() {
        return size;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setLabelPosition(LabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public LabelPosition getLabelPosition() {
        return labelPosition;
    }

    public void setColorBackground(int[] colorBackground) {
        this.colorBackground = colorBackground;
    }

    public int[] getColorBackground() {
        return colorBackground;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }
}
