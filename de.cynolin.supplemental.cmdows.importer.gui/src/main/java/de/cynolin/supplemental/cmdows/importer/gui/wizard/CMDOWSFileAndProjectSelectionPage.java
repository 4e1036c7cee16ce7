/*
 * Builds the first page of the CMDOWS import wizard, which collects a CMDOWS file path, an
 * optional CPACS file path, a workflow name, a target project and optional SMTP settings, and
 * exposes them through getters. createControl must run first, because every widget field stays
 * null until it has built them. Each listener writes into the shared widgets and then calls
 * validateWizard. validateWizard rereads every widget to set the page's error message and its
 * completion flag. The project name can be tied to the workflow name, and tree selections are
 * pushed into a static holder on NewCMDOWSImportWizard.
 */
package de.cynolin.supplemental.cmdows.importer.gui.wizard;

import de.cynolin.core.gui.utils.incubator.NumericalTextConstraintListener;
import de.cynolin.core.gui.workflow.editor.ProjectSelectionPage;
import de.cynolin.core.gui.workflow.editor.ProjectUsages;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * First wizard page for Import CMDOWS Wizard: selects the source CMDOWS file, an optional CPACS file, the workflow name, the target
 * project and optional SMTP settings.
 */

public class CMDOWSFileAndProjectSelectionPage extends ProjectSelectionPage {

    /**
     * The same help context ID is bound to the page control in createControl and opened in
     * performHelp, so both routes show the same topic.
     */
    private static final String HELP_CONTEXT_ID = "de.cynolin.supplemental.cmdows.importer.gui.import_help";

    /**
     * Location of the "cmdows" .xml.
     */
    protected Text cmdowsFileLocation;

    /**
     * Location of the "cpacs" .xml.
     */
    protected Text cpacsFileLocation;

    /**
     * Name of the workflow that will be created.
     */
    protected Text workflowNameText;

    /**
     * Button to open a file choose dialog for the CPACS file.
     */
    protected Button cpacsFileChooserButton;

    /**
     * Check to choose if the user wants to add a CPACS file.
     */
    protected Button chooseCPACSButton;

    /**
     * Button to open a file chooser dialog for the import file.
     */
    protected Button cmdowsFileChooserButton;

    /**
     * The Sender for the mail service.
     */
    protected Text senderText;

    /**
     * The SMTP host for the mail service.
     */
    protected Text smtpHostText;

    /**
     * The SMTP port for the mail service.
     */
    protected Text smtpPortText;

    /**
     * Check box that enables the three mail fields. While it is unticked, validation ignores them
     * and getMailInformation returns null.
     */
    protected Button provideMailConfigButton;

    /**
     * No widgets exist yet; they are created only in createControl.
     */
    public CMDOWSFileAndProjectSelectionPage(Wizard parentWizard, IStructuredSelection selection) {
        super(parentWizard, selection);
        setTitle(Messages.title);
        setDescription(Messages.description);
        workflowName = "";
    }

    @Override
    public void createControl(Composite parent) {
        // Two-column grid: labels and check boxes span both columns, while each path field fills
        // the first column and has its "..." button in the second.
        Composite cmdowsComp = new Composite(parent, SWT.NONE);
        cmdowsComp.setLayout(new GridLayout(2, false));
        Label cmdowsFileLabel = new Label(cmdowsComp, SWT.NONE);
        cmdowsFileLabel.setText(Messages.importText);
        GridData labelData = new GridData();
        labelData.horizontalSpan = 2;
        cmdowsFileLabel.setLayoutData(labelData);

        cmdowsFileLocation = new Text(cmdowsComp, SWT.BORDER);
        cmdowsFileLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The path fields are read-only, so a path can only arrive through the file chooser
        // listener.
        cmdowsFileLocation.setEditable(false);
        cmdowsFileChooserButton = new Button(cmdowsComp, SWT.PUSH);
        cmdowsFileChooserButton.setText(Messages.dots);

        chooseCPACSButton = new Button(cmdowsComp, SWT.CHECK);
        GridData chooseCPACSButtonData = new GridData();
        chooseCPACSButtonData.horizontalSpan = 2;
        chooseCPACSButton.setLayoutData(chooseCPACSButtonData);
        chooseCPACSButton.setText(Messages.cpacsInputFile);
        cpacsFileLocation = new Text(cmdowsComp, SWT.BORDER);
        cpacsFileLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cpacsFileLocation.setEditable(false);
        cpacsFileChooserButton = new Button(cmdowsComp, SWT.PUSH);
        cpacsFileChooserButton.setText(Messages.dots);
        // The CPACS row starts disabled and follows the check box; validateWizard checks the CPACS
        // path only while the box is ticked.
        cpacsFileLocation.setEnabled(false);
        cpacsFileChooserButton.setEnabled(false);

        Label workflowNameLabel = new Label(cmdowsComp, SWT.NONE);
        workflowNameLabel.setText(Messages.workflowFileName);
        GridData wflabelData = new GridData();
        wflabelData.horizontalSpan = 2;
        workflowNameLabel.setLayoutData(wflabelData);
        workflowNameText = new Text(cmdowsComp, SWT.BORDER);
        GridData wfNameData = new GridData(GridData.FILL_HORIZONTAL);
        wfNameData.horizontalSpan = 2;
        workflowNameText.setLayoutData(wfNameData);

        Composite projectComp = new Composite(cmdowsComp, SWT.NONE);
        GridLayout projectLayout = new GridLayout(1, false);
        projectLayout.horizontalSpacing = 0;
        projectLayout.marginWidth = 0;
        projectLayout.marginLeft = -5;
        projectComp.setLayout(projectLayout);
        GridData projectData = new GridData(SWT.CENTER, SWT.BOTTOM, true, true, 2, 1);
        projectComp.setLayoutData(projectData);
        // The superclass builds its project widgets inside this nested composite, so
        // projectNameTextField, useDefaultNameButton and projectTreeViewer exist only after this
        // call. Setting the project name below and addListener() must come after it.
        super.createControl(projectComp);
        // The outer composite becomes the page control, so the wizard shows the file and mail
        // widgets as well, and the help context is bound to all of them.
        setControl(cmdowsComp);
        // Starts the project name empty; while the default-name option is active, the workflow
        // name listener overwrites it.
        projectNameTextField.setText("");
        
        provideMailConfigButton = new Button(cmdowsComp, SWT.CHECK);
        GridData provideMailConfigButtonData = new GridData();
        provideMailConfigButtonData.horizontalSpan = 2;
        provideMailConfigButton.setLayoutData(provideMailConfigButtonData);
        provideMailConfigButton.setText("Provide SMTP information for Brics components");
        
        // Each call adds a full-width label row and a full-width, initially disabled text row that
        // revalidates the page on every edit.
        senderText = addLabelAndText(cmdowsComp, "Sender: ");
        smtpHostText = addLabelAndText(cmdowsComp, "SMTP Host: ");
        smtpPortText = addLabelAndText(cmdowsComp, "SMTP Port: ");
        // Two empty labels fill both columns of one grid row as spacing before the warning note.
        new Label(cmdowsComp, SWT.NONE); // empty label
        new Label(cmdowsComp, SWT.NONE); // empty label
        smtpPortText.addVerifyListener(new NumericalTextConstraintListener(smtpPortText, 2));
        
        Label noteLabel = new Label(cmdowsComp, SWT.NONE);
        noteLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
        noteLabel.setText("WARNING: Since the CMDOWS file is not yet in a stable version, "
                + "this import of CMDOWS files\n may also not be stable. "
                + "Some files might not be parsed correctly and produce an error, others\n"
                + " may parse but have missing links or some logical issues.");

        // Listeners can only be attached once all widgets exist. The first validateWizard call
        // finds an empty CMDOWS path, so the page opens incomplete and shows the CMDOWS location
        // error.
        addListener();
        validateWizard();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), HELP_CONTEXT_ID);
    }
    
    /**
     * Adds a label and a text field, each spanning both grid columns. The text field starts
     * disabled and triggers validation on every change.
     */
    private Text addLabelAndText(Composite comp, String labelText) {
        Label label = new Label(comp, SWT.NONE);
        GridData labelData = new GridData();
        labelData.horizontalSpan = 2;
        label.setLayoutData(labelData);
        label.setText(labelText);
        Text text = new Text(comp, SWT.BORDER);
        GridData textData = new GridData(GridData.FILL_HORIZONTAL);
        textData.horizontalSpan = 2;
        text.setLayoutData(textData);
        text.setEnabled(false);
        text.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent event) {
                validateWizard();
            }
        });
        return text;
    }

    private void addListener() {
        // The CMDOWS chooser also gets the workflow name field, so picking a file fills in a
        // default name; the CPACS chooser sets only its own path.
        cmdowsFileChooserButton.addSelectionListener(new CMDOWSImportFileChooserSelectionListener(cmdowsFileLocation, workflowNameText));
        cpacsFileChooserButton.addSelectionListener(new CMDOWSImportFileChooserSelectionListener(cpacsFileLocation));
        chooseCPACSButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // Unticking only disables the CPACS widgets and keeps their text, so the path
                // stays readable through getCPACSFileLocation.
                cpacsFileLocation.setEnabled(chooseCPACSButton.getSelection());
                cpacsFileChooserButton.setEnabled(chooseCPACSButton.getSelection());
                validateWizard();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                widgetSelected(event);

            }
        });

        workflowNameText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent event) {
                // Copying the name here fires the project name listener below, whose equality
                // check then sees matching texts and stops the chain.
                if (!projectNameTextField.isEnabled()) { // When the "use a default name" button is selected
                    projectNameTextField.setText(workflowNameText.getText());
                }
                validateWizard();
            }
        });
        projectNameTextField.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent event) {
                // While the field is disabled, any other change is replaced by the workflow name.
                // That setText fires this listener a second time, but the texts are then equal, so
                // it only validates.
                if (!projectNameTextField.isEnabled() && !projectNameTextField.getText().equals(workflowNameText.getText())) {
                    // When the "use a default name" button is selected and the workflow Name is not equivalent to the project name
                    projectNameTextField.setText(workflowNameText.getText());
                }
                validateWizard();
            }

        });
        useDefaultNameButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // The name is synced only when the option is switched on; switching it off keeps
                // the current text for editing.
                if (useDefaultNameButton.getSelection()) {
                    projectNameTextField.setText(workflowNameText.getText());
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                widgetSelected(event);
            }

        });
        projectTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The tree selection goes into a static holder on NewCMDOWSImportWizard, shared by
                // all instances of that wizard class.
                NewCMDOWSImportWizard.setWorkbenchSelection((IStructuredSelection) event.getSelection());
            }
        });
        provideMailConfigButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // All three mail fields follow the check box together, and validateWizard checks
                // them only while it is ticked.
                senderText.setEnabled(provideMailConfigButton.getSelection());
                smtpHostText.setEnabled(provideMailConfigButton.getSelection());
                smtpPortText.setEnabled(provideMailConfigButton.getSelection());
                validateWizard();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                widgetSelected(event);
            }
        });
    }

    /**
     * Every check is recomputed from the current widget state on each call, so the result does not
     * depend on which event triggered it.
     */
    protected void validateWizard() {
        String cmdowsFilePath = cmdowsFileLocation.getText();
        boolean cmdowsFileValid = isValidFile(cmdowsFilePath);
        boolean cpacsValid = true;
        // Check cpacs location path
        if (chooseCPACSButton.getSelection()) {
            String cpacsFilePath = cpacsFileLocation.getText();
            cpacsValid = isValidFile(cpacsFilePath);
        }

        // Check WorkflowName
        boolean workflowNameValid = true;
        String wfName = workflowNameText.getText();
        if (wfName == null || wfName.isEmpty()) {
            workflowNameValid = false;
        }

        // Check Project
        boolean projectValid = true;
        ProjectUsages usage = getUsage();
        // Only a new project needs a typed name; any other usage passes this check without further
        // tests.
        if (usage == ProjectUsages.NEW) { // Check if the user has picked a name for a new project
            String projectName = projectNameTextField.getText();
            if (projectName == null || projectName.isEmpty()) {
                projectValid = false;
            }
        }
        
        boolean mailValid = true;
        // With mail enabled, all three fields must be non-empty; the port text is not parsed here.
        if(provideMailConfigButton.getSelection()) {
            String sender = senderText.getText();
            mailValid = sender != null && !sender.isEmpty();
            String smtpHost = smtpHostText.getText();
            mailValid &= smtpHost != null && !smtpHost.isEmpty();
            String smtpPort = smtpPortText.getText();
            mailValid &= smtpPort != null && !smtpPort.isEmpty();
        }

        if (!mailValid) {
            setMessage("Mail configuration not valid", IMessageProvider.ERROR);
        }
        
        // Messages are set from the least to the most important, so when several checks fail the
        // last one wins. For example, a missing CMDOWS file together with an empty workflow name
        // shows only the CMDOWS location error.
        if (!projectValid) {
            setMessage(Messages.projectNameError, IMessageProvider.ERROR);
        }
        if (!workflowNameValid) {
            setMessage(Messages.workflowNameError, IMessageProvider.ERROR);
        }
        if (!cpacsValid) {
            setMessage(Messages.cpacsLocationError, IMessageProvider.ERROR);
        }
        if (!cmdowsFileValid) {
            setMessage(Messages.cmdowsLocationError, IMessageProvider.ERROR);
        }

        boolean allValid = cmdowsFileValid && cpacsValid && workflowNameValid
                && projectValid && mailValid;
        // The message is cleared only when every check passes; setPageComplete then allows or
        // blocks moving on.
        if (allValid) {
            setMessage("");
        }
        setPageComplete(allValid);
    }

    // check validity of the file
    private static boolean isValidFile(String filePath) {
        // A path is valid only if it is non-empty and names an existing regular file, so a
        // directory or a missing path fails.
        boolean valid = true;
        if (filePath == null || filePath.isEmpty()) {
            valid = false;
        } else {
            File cmdowsFile = new File(filePath);
            if (!cmdowsFile.exists() || !cmdowsFile.isFile()) {
                valid = false;
            }
        }
        return valid;
    }

    protected void dialogChanged() {
    }

    /**
     * Opens a file dialog filtered to .xml and writes the chosen path into locationText. If a
     * second text was given, it also receives the file's base name.
     */
    private class CMDOWSImportFileChooserSelectionListener implements SelectionListener {

        private Text locationText;

        private Text otherText;

        CMDOWSImportFileChooserSelectionListener(Text locationText) {
            this.locationText = locationText;
            otherText = null;
        }

        CMDOWSImportFileChooserSelectionListener(Text locationText, Text additionalText) {
            this.locationText = locationText;
            otherText = additionalText;
        }

        @Override
        public void widgetSelected(SelectionEvent event) {
            FileDialog dialog = new FileDialog(getShell());
            dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
            String location = dialog.open();
            if (location != null) {
                locationText.setText(location);
                if (otherText != null) {
                    // Example: choosing /data/wing.xml gives the file name wing.xml and the base
                    // name wing, which becomes the workflow name.
                    String fileName = new File(location).getName();
                    otherText.setText(FilenameUtils.getBaseName(fileName));
                }
            } else {
                // Cancelling the dialog clears an earlier choice, so the page turns incomplete
                // again for the CMDOWS file, or for the CPACS file while its box is ticked.
                locationText.setText("");
                if (otherText != null) {
                    otherText.setText("");
                }
            }
            validateWizard();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent event) {
            widgetSelected(event);
        }
    }

    @Override
    public void performHelp() {
        // After the superclass help, this page's own help topic is opened explicitly.
        super.performHelp();
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        helpSystem.displayHelp(HELP_CONTEXT_ID);
    }

    public String getCmdowsFileLocation() {
        return cmdowsFileLocation.getText();
    }
    
    /**
     * Check this before using the CPACS path, since the path field keeps its text after the box is
     * unticked.
     */
    public boolean getCPACSChosen() {
        return chooseCPACSButton.getSelection();
    }
    
    public String getCPACSFileLocation() {
        return cpacsFileLocation.getText();
    }

    public String getWorkflowName() {
        return workflowNameText.getText();
    }

    public String getProjectName() {
        return projectNameTextField.getText();
    }
    
    /**
     * Returns sender, host and port in that order, or null when mail settings are not requested.
     * The values are not checked again here.
     */
    public String[] getMailInformation() {
        if(provideMailConfigButton.getSelection()) {
            return new String[]{senderText.getText(), smtpHostText.getText(), smtpPortText.getText()};
        } else {
            return null;
        }
        
    }

}
