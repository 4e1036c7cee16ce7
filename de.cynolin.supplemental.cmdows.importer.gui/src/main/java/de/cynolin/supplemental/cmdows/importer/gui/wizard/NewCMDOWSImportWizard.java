package de.cynolin.supplemental.cmdows.importer.gui.wizard;

import de.cynolin.core.gui.workflow.editor.ProjectUsages;
import de.cynolin.supplemental.cmdows.importer.api.SchemaParsingException;
import de.cynolin.supplemental.cmdows.importer.api.SchemaToWorkflowDescriptionParsingService;
import de.cynolin.supplemental.cmdows.importer.api.WorkflowDescriptionTranslatorService;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard that turns a CMDOWS file into a workflow file (.wf) in a new or an existing project.
 */
public class NewCMDOWSImportWizard extends Wizard implements IImportWizard {

    /**
     * Assigned only through the bind and unbind methods of {@link ServiceBinder} and shared by all
     * wizards, since the workbench creates the wizards itself.
     */
    private static SchemaToWorkflowDescriptionParsingService parsingService;

    private static WorkflowDescriptionTranslatorService translatorService;

    /**
     * The selection the workbench opened the wizard with, then the project chosen on the page.
     */
    private static IStructuredSelection workbenchSelection;

    private CMDOWSFileAndProjectSelectionPage page;

    public static void setWorkbenchSelection(IStructuredSelection selection) {
        workbenchSelection = selection;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        setWorkbenchSelection(selection);
        setWindowTitle(Messages.wizardTitle);
    }

    @Override
    public void addPages() {
        page = new CMDOWSFileAndProjectSelectionPage(this, workbenchSelection);
        addPage(page);
    }

    /**
     * Writes "&lt;workflow name&gt;.wf" into the project and refreshes it. On failure the error is
     * shown and the wizard stays open.
     */
    @Override
    public boolean performFinish() {
        try {
            IProject project = getTargetProject();
            if (project == null) {
                MessageDialog.openError(getShell(), Messages.wizardTitle, Messages.projectNameError);
                return false;
            }
            String cpacsFilePath = "";
            if (page.getCPACSChosen()) {
                cpacsFilePath = page.getCPACSFileLocation();
            }
            parsingService.parseSchemaToWorkflowFile(new File(page.getCmdowsFileLocation()), translatorService,
                project.getLocation().toOSString(), page.getWorkflowName(), cpacsFilePath, page.getMailInformation());
            project.refreshLocal(IResource.DEPTH_INFINITE, null);
            return true;
        } catch (SchemaParsingException | CoreException e) {
            MessageDialog.openError(getShell(), Messages.wizardTitle, e.getMessage());
            return false;
        }
    }

    /**
     * Creates and opens the new project, or takes the project of the selected resource; null when
     * an existing project is wanted but none is selected.
     */
    private IProject getTargetProject() throws CoreException {
        if (page.getUsage() == ProjectUsages.NEW) {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(page.getProjectName());
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            return project;
        }
        if (workbenchSelection != null && workbenchSelection.getFirstElement() instanceof IResource) {
            return ((IResource) workbenchSelection.getFirstElement()).getProject();
        }
        return null;
    }

    /**
     * The wizard's Declarative Services component. A wizard can only be constructed on the UI
     * thread, so this class takes the services for it.
     */
    public static class ServiceBinder {

        protected void bindCMDOWSParsingService(SchemaToWorkflowDescriptionParsingService newInstance) {
            parsingService = newInstance;
        }

        protected void unbindCMDOWSParsingService(SchemaToWorkflowDescriptionParsingService oldInstance) {
            parsingService = null;
        }

        protected void bindWorkflowDescriptionTranslatorService(WorkflowDescriptionTranslatorService newInstance) {
            translatorService = newInstance;
        }

        protected void unbindWorkflowDescriptionTranslatorService(WorkflowDescriptionTranslatorService oldInstance) {
            translatorService = null;
        }
    }
}
