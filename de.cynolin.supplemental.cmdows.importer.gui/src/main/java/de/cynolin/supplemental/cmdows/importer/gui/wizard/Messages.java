/*
 * Holds the localized UI strings for the CMDOWS import wizard. NLS fills each public static String
 * from this package's messages bundle, matching keys to field names, when the class loads.
 */
package de.cynolin.supplemental.cmdows.importer.gui.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * Constant bundle class for UI messages.
 */
public class Messages extends NLS {

    public static String title;

    public static String description;

    public static String importText;

    public static String dots;

    public static String cpacsInputFile;

    public static String workflowFileName;

    public static String projectNameError;

    public static String workflowNameError;

    public static String cpacsLocationError;

    public static String cmdowsLocationError;

    public static String wizardTitle;

    /**
     * Resolves to the package name plus ".messages", the base name of the bundle's properties
     * files.
     */
    static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".messages"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
