/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.gui.workflow.editor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page choosing the project a workflow goes to: a new project, named in the text field or
 * by default, or an existing project of the workspace chosen in the tree.
 */
public class ProjectSelectionPage extends WizardPage {

    /** The default name of a new project. */
    protected String workflowName;

    protected Text projectNameTextField;

    protected Button useDefaultNameButton;

    protected TreeViewer projectTreeViewer;

    private Button newProjectButton;

    public ProjectSelectionPage(Wizard parentWizard, IStructuredSelection selection) {
        super("projectSelectionPage");
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        newProjectButton = new Button(composite, SWT.RADIO);
        newProjectButton.setText("New project:");
        newProjectButton.setSelection(true);
        projectNameTextField = new Text(composite, SWT.BORDER);
        projectNameTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        projectNameTextField.setEnabled(false);
        new Label(composite, SWT.NONE);
        useDefaultNameButton = new Button(composite, SWT.CHECK);
        useDefaultNameButton.setText("Use default name");
        useDefaultNameButton.setSelection(true);
        Button existingProjectButton = new Button(composite, SWT.RADIO);
        existingProjectButton.setText("Existing project:");
        GridData buttonData = new GridData();
        buttonData.horizontalSpan = 2;
        existingProjectButton.setLayoutData(buttonData);
        projectTreeViewer = new TreeViewer(composite, SWT.BORDER | SWT.SINGLE);
        GridData treeData = new GridData(GridData.FILL_BOTH);
        treeData.horizontalSpan = 2;
        treeData.heightHint = 80;
        projectTreeViewer.getControl().setLayoutData(treeData);
        projectTreeViewer.setContentProvider(new ProjectContentProvider());
        projectTreeViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                return ((IProject) element).getName();
            }
        });
        projectTreeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
        projectTreeViewer.getControl().setEnabled(false);
        useDefaultNameButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                projectNameTextField.setEnabled(!useDefaultNameButton.getSelection());
                if (useDefaultNameButton.getSelection()) {
                    projectNameTextField.setText(workflowName);
                }
            }
        });
        newProjectButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                boolean newProject = newProjectButton.getSelection();
                projectNameTextField.setEnabled(newProject && !useDefaultNameButton.getSelection());
                useDefaultNameButton.setEnabled(newProject);
                projectTreeViewer.getControl().setEnabled(!newProject);
                dialogChanged();
            }
        });
        setControl(composite);
    }

    /**
     * Called when the choice between a new and an existing project changes.
     */
    protected void dialogChanged() {
    }

    public ProjectUsages getUsage() {
        if (newProjectButton.getSelection()) {
            return ProjectUsages.NEW;
        }
        return ProjectUsages.EXISTING;
    }

    /** The workspace root's open projects, without children. */
    private static final class ProjectContentProvider extends ArrayContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return ResourcesPlugin.getWorkspace().getRoot().getProjects();
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return false;
        }
    }
}
