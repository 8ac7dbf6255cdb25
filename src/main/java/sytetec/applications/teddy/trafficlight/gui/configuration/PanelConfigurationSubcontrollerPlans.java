/*
 * Shows each plan of one subcontroller as a tab in a tabbed pane, and supplies Add and Remove
 * buttons that change the subcontroller's plan list and then rebuild every tab. The model list
 * listPlan is the source of truth: reload discards all tabs and creates one
 * PanelConfigurationSubcontrollerPlan per plan, in list order. A change listener on the tab pane
 * keeps panelSelected in step with the visible tab and passes selection and deselection down to
 * it. The listener is detached while tabs are rebuilt, so rebuilding never fires those calls on
 * panels that are being discarded.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationSubcontrollerPlans extends PanelGeneric
{
   /**
    * The controller and subcontroller models are shared with every plan panel built in reload, so
    * edits made inside a tab land in these same objects.
    */
   private M_ControllerConfiguration     m_controllerConfiguration    = null;
   private M_SubcontrollerConfiguration  m_subcontrollerConfiguration = null;
   private FlatTabbedPane                flatTabbedPane               = null;
   private FlatButton                    buttonAdd                    = null;
   private FlatButton                    buttonRemove                 = null;
   /**
    * The plan panel currently shown, or null when there are no tabs; selection and deselection are
    * forwarded to it.
    */
   private PanelGeneric                  panelSelected                = null;
   /**
    * Kept in a field so reload can remove and re-add the exact listener instance created in
    * initialise.
    */
   private ChangeListener                myChangeListener             = null;



   public PanelConfigurationSubcontrollerPlans(M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontrollerConfiguration)
   {
      this.m_controllerConfiguration = m_controllerConfiguration;
      this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
      initialise();
      reload();
   }



   /**
    * Stores the flag in the base class, then lets grants push it to the buttons and to every open
    * tab.
    */
   @Override
   public void editable(boolean value)
   {
      super.editable(value);
      grants();
   }



   @Override
   public void selection()
   {
      try
      {
         // The root must be a FlatWindow; if it is something else, or the panel is not yet in a
         // window, the exception is swallowed and no buttons are added.
         FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
         window.addButtonSeparator();
         window.addButtonMenu(new FlatButton[] { this.buttonAdd });
         window.addButtonMenu(new FlatButton[] { this.buttonRemove });
      }
      catch (Exception e)
      {

      }
      // A count mismatch means plans were added or removed since the tabs were built, for example
      // 3 tabs against 4 plans, so all tabs are rebuilt; otherwise only the current tab is
      // reselected.
      if (this.flatTabbedPane.getTabCount() != this.m_subcontrollerConfiguration.listPlan.size())
      {
         reload();
      }
      else
      {
         if (this.panelSelected != null)
         {
            this.panelSelected.selection();
         }
      }
   }



   @Override
   public void deselection()
   {
      try
      {
         FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
         // Removes the same button instances that selection added, so the window menu does not
         // keep this panel's buttons after it is left.
         window.removeComponentMenu(new Component[] { this.buttonAdd });
         window.removeComponentMenu(new Component[] { this.buttonRemove });
      }
      catch (Exception e)
      {

      }
      if (this.panelSelected != null)
      {
         this.panelSelected.deselection();
      }
   }



   @Override
   public void grants()
   {
      try
      {
         // Add shows only while fewer than 127 plans exist and editing is on; with 126 plans it
         // shows, with 127 it hides.
         this.buttonAdd.setVisible(this.m_subcontrollerConfiguration.listPlan.size() < 127 && isEditable());
         // Remove needs at least one plan to act on.
         this.buttonRemove.setVisible(this.m_subcontrollerConfiguration.listPlan.size() > 0 && isEditable());

         // Every tab holds a PanelGeneric built by reload, so the cast holds and each tab follows
         // this panel's editable state.
         for (int i = 0; i < this.flatTabbedPane.getTabCount(); i++)
         {
            ((PanelGeneric) this.flatTabbedPane.getComponentAt(i)).editable(isEditable());
         }
      }
      catch (Exception e)
      {

      }
   }



   protected void reload()
   {
      try
      {
         // Without removing the listener, removeAll and addTab would change the selected tab and
         // call deselection or selection on panels that are being thrown away.
         this.flatTabbedPane.removeChangeListener(this.myChangeListener);
         this.flatTabbedPane.removeAll();

         for (ALUVISA_Plan plan : this.m_subcontrollerConfiguration.listPlan)
         {
            // Each plan panel also gets a reference back to this container.
            PanelConfigurationSubcontrollerPlan panelConfigurationSubcontrollerPlan = new PanelConfigurationSubcontrollerPlan(this.m_controllerConfiguration, this.m_subcontrollerConfiguration, plan, this);
            panelConfigurationSubcontrollerPlan.editable(isEditable());
            // The tab title is the plan number padded with spaces, so plan 3 shows as " 3 ".
            this.flatTabbedPane.addTab(" " + plan.number + " ", panelConfigurationSubcontrollerPlan);
         }
      }
      catch (Exception e)
      {

      }
      grants();
      // Set directly because the change listener was detached while the tabs were rebuilt; with no
      // plans this is null.
      this.panelSelected = (PanelGeneric) this.flatTabbedPane.getSelectedComponent();
      // Runs even when building a tab failed, so the listener is always attached again.
      this.flatTabbedPane.addChangeListener(this.myChangeListener);
      revalidate();
      repaint();
   }



   /**
    * Selects the first tab whose plan has the given number; if no plan has it, the selection is
    * left unchanged.
    */
   protected void selectPlan(int planNumber)
   {
      for (int i = 0; i < this.flatTabbedPane.getTabCount(); i++)
      {
         PanelConfigurationSubcontrollerPlan panelConfigurationSubcontrollerPlan = (PanelConfigurationSubcontrollerPlan) this.flatTabbedPane.getComponentAt(i);
         if (panelConfigurationSubcontrollerPlan.getPlan().number == planNumber)
         {
            this.flatTabbedPane.setSelectedIndex(i);
            break;
         }
      }
   }



   private void initialise()
   {
      this.buttonAdd = new FlatButton(Shared.getMessage("&Add plan"));
      this.buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
      this.buttonAdd.setPreferredSize(new Dimension(this.buttonAdd.getStringWidth(), 0));
      this.buttonAdd.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent evt)
         {
            addPlan();
         }
      });
      this.buttonRemove = new FlatButton(Shared.getMessage("&Remove plan"));
      this.buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/003-music.png"));
      this.buttonRemove.setPreferredSize(new Dimension(this.buttonRemove.getStringWidth(), 0));
      this.buttonRemove.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent evt)
         {
            removePlan();
         }
      });
      this.flatTabbedPane = new FlatTabbedPane();
      this.flatTabbedPane.allowTitleChange(false);
      // The listener is created here and stored in myChangeListener in the same expression, so
      // reload can remove it later.
      this.flatTabbedPane.addChangeListener(this.myChangeListener = new ChangeListener()
      {

         @Override
         public void stateChanged(ChangeEvent e)
         {
            // The old panel is deselected before the new one is selected, so only one plan panel
            // is active at a time.
            if (PanelConfigurationSubcontrollerPlans.this.panelSelected != null)
            {
               PanelConfigurationSubcontrollerPlans.this.panelSelected.deselection();
            }
            PanelConfigurationSubcontrollerPlans.this.panelSelected = (PanelGeneric) PanelConfigurationSubcontrollerPlans.this.flatTabbedPane.getSelectedComponent();
            if (PanelConfigurationSubcontrollerPlans.this.panelSelected != null)
            {
               PanelConfigurationSubcontrollerPlans.this.panelSelected.selection();
            }
         }
      });
      setLayout(new BorderLayout());
      add(this.flatTabbedPane, BorderLayout.CENTER);
   }



   /**
    * The model decides the new plan's contents; reload then adds a tab for it.
    */
   private void addPlan()
   {
      this.m_subcontrollerConfiguration.addSytetecPlan();
      reload();
   }



   private void removePlan()
   {
      try
      {
         // Removes the plan of the visible tab; if this throws, for example when there is no
         // selected tab, nothing is removed but the view is still rebuilt.
         PanelConfigurationSubcontrollerPlan panelConfigurationSubcontrollerPlan = (PanelConfigurationSubcontrollerPlan) this.flatTabbedPane.getSelectedComponent();
         this.m_subcontrollerConfiguration.removePlan(panelConfigurationSubcontrollerPlan.getPlan());
      }
      catch (Exception e)
      {

      }
      reload();
   }
}
