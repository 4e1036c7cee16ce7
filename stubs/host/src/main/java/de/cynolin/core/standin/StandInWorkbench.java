/* Stand-in for the host workflow environment: its workbench application. It starts the real Eclipse
 * workbench and opens the import wizard registered under org.eclipse.ui.importWizards, as File > Import would. */
package de.cynolin.core.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Opens the import wizard named by the system property "cynolin.importWizard", or else the first
 * one registered; closing the wizard ends the workbench. A {@link Consumer} service with the
 * property "cynolin.wizard.driver" is handed the open wizard dialog.
 */
public class StandInWorkbench implements IApplication {

    private static final String PERSPECTIVE_ID = "de.cynolin.host.standin.perspective";

    @Override
    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {

                @Override
                public void initialize(IWorkbenchConfigurer configurer) {
                    // as in the host: dialogs show a help button that opens the page's context help
                    TrayDialog.setDialogHelpAvailable(true);
                }

                @Override
                public String getInitialWindowPerspectiveId() {
                    return PERSPECTIVE_ID;
                }

                @Override
                public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
                    return new WorkbenchWindowAdvisor(configurer) {

                        @Override
                        public void preWindowOpen() {
                            configurer.setInitialSize(new Point(1000, 800));
                            configurer.setTitle("Workflow Environment (stand-in)");
                        }
                    };
                }

                @Override
                public void postStartup() {
                    display.asyncExec(() -> openImportWizard(PlatformUI.getWorkbench()));
                }
            });
            return code == PlatformUI.RETURN_OK ? EXIT_OK : Integer.valueOf(code);
        } finally {
            display.dispose();
        }
    }

    private void openImportWizard(IWorkbench workbench) {
        List<IWizardDescriptor> wizards = new ArrayList<>();
        collectWizards(workbench.getImportWizardRegistry().getRootCategory(), wizards);
        String wanted = System.getProperty("cynolin.importWizard");
        try {
            for (IWizardDescriptor descriptor : wizards) {
                if (wanted == null || wanted.equals(descriptor.getId())) {
                    IWorkbenchWizard wizard = descriptor.createWizard();
                    wizard.init(workbench, StructuredSelection.EMPTY);
                    WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
                    dialog.create();
                    Consumer<Object> driver = findDriver();
                    if (driver != null) {
                        workbench.getDisplay().asyncExec(() -> driver.accept(dialog));
                    }
                    dialog.open();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            workbench.close();
        }
    }

    private static void collectWizards(IWizardCategory category, List<IWizardDescriptor> wizards) {
        for (IWizardDescriptor descriptor : category.getWizards()) {
            wizards.add(descriptor);
        }
        for (IWizardCategory child : category.getCategories()) {
            collectWizards(child, wizards);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Consumer<Object> findDriver() throws Exception {
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        Collection<ServiceReference<Consumer>> references = context.getServiceReferences(Consumer.class, "(cynolin.wizard.driver=*)");
        if (references.isEmpty()) {
            return null;
        }
        return context.getService(references.iterator().next());
    }

    /**
     * The body is empty, so a call to stop does not close the workbench or end start(). Eclipse's
     * IApplication contract instead expects stop to force the running application to exit.
     */
    @Override
    public void stop() {
    }

    /** The empty perspective of the workbench window. */
    public static class Perspective implements IPerspectiveFactory {

        @Override
        public void createInitialLayout(IPageLayout layout) {
            layout.setEditorAreaVisible(false);
        }
    }
}
