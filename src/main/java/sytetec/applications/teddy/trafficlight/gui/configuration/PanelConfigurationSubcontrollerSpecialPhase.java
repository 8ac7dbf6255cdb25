/*
 * Edits one special phase transition: combo boxes for source phase, destination phase and number
 * of intergreens above a diagram of that transition's intergreen list. The phase combos write
 * straight into the ALUVISA_SpecialPhase object and ask the parent phases panel to rename the tab.
 * The intergreen count combo asks the model to resize its intergreen list to the chosen total.
 * After each change reload rebuilds the table and points the diagram at the current list.
 * Listeners are detached during the rebuild so programmatic values are not taken as edits.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramSYTETECPhases;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_SpecialPhase;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PanelConfigurationSubcontrollerSpecialPhase extends PanelGeneric
{
   private M_ControllerConfiguration                        m_controllerConfiguration                           = null;
   private M_SubcontrollerConfiguration                     m_subcontrollerConfiguration                        = null;
   /**
    * The transition being edited; its lIntergreen list is shared with the diagram.
    */
   private ALUVISA_SpecialPhase                             special                                             = null;
   private PanelConfigurationSubcontrollerSpecialPhases     panelConfigurationSubcontrollerSpecialPhases        = null;
   /**
    * Built with the same intergreen list held by special, so the diagram shows that transition's
    * intergreens.
    */
   private DiagramSYTETECPhases                             diagram                                             = null;
   /**
    * Shared by the source and destination combos, so either change stores both phases.
    */
   private MyActionListener1                                myActionListener1                                   = null;
   /**
    * Attached only to the intergreen count combo.
    */
   private MyActionListener2                                myActionListener2                                   = null;
   private FlatPanel                                        panel1                                              = null;
   private FlatTableInput                                   table1                                              = null;



   public PanelConfigurationSubcontrollerSpecialPhase(M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontrollerConfiguration, ALUVISA_SpecialPhase special, PanelConfigurationSubcontrollerSpecialPhases panelConfigurationSubcontrollerSpecialPhases)
   {
      this.m_controllerConfiguration = m_controllerConfiguration;
      this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
      this.special = special;
      this.panelConfigurationSubcontrollerSpecialPhases = panelConfigurationSubcontrollerSpecialPhases;
      this.diagram = new DiagramSYTETECPhases(m_controllerConfiguration, m_subcontrollerConfiguration, special.lIntergreen);
      this.diagram.showFields(new boolean[] { true, true, false, false, true });
      initialise();
      reload();
   }



   public ALUVISA_SpecialPhase getSpecialPhase()
   {
      return this.special;
   }



   @Override
   public void editable(boolean value)
   {
      // Stores the flag, then grants applies it to the diagram and the table.
      super.editable(value);
      grants();
   }



   @Override
   public void selection()
   {
      // Rebuilds from the model each time the tab is shown, so changes made elsewhere to the
      // stable phases appear.
      reload();
   }



   @Override
   public void deselection()
   {
   }



   @Override
   public void grants()
   {
      try
      {
         this.diagram.editable(isEditable());
         this.table1.setEditable(isEditable());
      }
      catch (Exception e)
      {

      }
   }



   public void reload()
   {
      disableEvents();

      try
      {
         // Holds "0" to "126", so an intergreen count from 0 to 126 can be chosen.
         String[] numbersIntergreens = new String[127];

         for (int i = 0; i < numbersIntergreens.length; i++)
         {
            numbersIntergreens[i] = "" + i;
         }
         this.table1.removeAll();
         // Both phase lists come from the subcontroller's stable phases, read again on each
         // rebuild.
         this.table1.addComboBox(Shared.getMessage("Source phase"), this.m_subcontrollerConfiguration.getPhasesStablesNumbers(), 22);
         this.table1.addComboBox(Shared.getMessage("Destination phase"), this.m_subcontrollerConfiguration.getPhasesStablesNumbers(), 22);
         this.table1.addComboBox(Shared.getMessage("Number of intergreens"), numbersIntergreens, 22);
         this.table1.setEditable(isEditable());
         this.table1.revalidate();
         // Both phase combos are set to a single space first, then to the model's values just
         // below, while no listener is attached.
         this.table1.setValue(Shared.getMessage("Source phase"), " ");
         this.table1.setValue(Shared.getMessage("Destination phase"), " ");
         this.table1.setValue(Shared.getMessage("Source phase"), "" + this.special.sourcePhase);
         this.table1.setValue(Shared.getMessage("Destination phase"), "" + this.special.destinationPhase);
         // The count shown is the current size of the intergreen list, so it matches the diagram.
         this.table1.setValue(Shared.getMessage("Number of intergreens"), "" + this.special.lIntergreen.size());
      }

      catch (Exception e)
      {
         e.printStackTrace();
      }

      // Points the diagram at the transition's current list, so it shows any resizing done by
      // MyActionListener2.
      this.diagram.setConfiguration(this.m_controllerConfiguration, this.m_subcontrollerConfiguration, this.special.lIntergreen);
      grants();
      editable(isEditable());
      // Listeners go on only after every value is set, so the setValue calls above trigger no
      // writes.
      enableEvents();
      repaint();
   }



   private void initialise()
   {
      this.myActionListener1 = new MyActionListener1();
      this.myActionListener2 = new MyActionListener2();
      this.panel1 = new FlatPanel();
      this.table1 = new FlatTableInput(200);
      this.table1.revalidate();
      this.panel1.setLayout(new BorderLayout());
      this.panel1.add(this.table1.getScrollPane(), BorderLayout.CENTER);
      this.panel1.setRaisedBorder(0, 0, 1, 0);
      setLayout(new BorderLayout());
      add(this.panel1, BorderLayout.NORTH);
      add(this.diagram, BorderLayout.CENTER);
   }



   private void enableEvents()
   {
      // Detaching first prevents a second copy of each listener on the same combo box.
      disableEvents();

      try
      {
         ((FlatComboBox) this.table1.getComponentValue(Shared.getMessage("Source phase"))).addActionListener(this.myActionListener1);
         ((FlatComboBox) this.table1.getComponentValue(Shared.getMessage("Destination phase"))).addActionListener(this.myActionListener1);
         ((FlatComboBox) this.table1.getComponentValue(Shared.getMessage("Number of intergreens"))).addActionListener(this.myActionListener2);
      }
      catch (Exception e)
      {

      }
   }



   private void disableEvents()
   {
      try
      {
         ((FlatComboBox) this.table1.getComponentValue(Shared.getMessage("Source phase"))).removeActionListener(this.myActionListener1);
         ((FlatComboBox) this.table1.getComponentValue(Shared.getMessage("Destination phase"))).removeActionListener(this.myActionListener1);
         ((FlatComboBox) this.table1.getComponentValue(Shared.getMessage("Number of intergreens"))).removeActionListener(this.myActionListener2);
      }
      catch (Exception e)
      {

      }
   }



   /**
    * Writes both phase numbers into the model, asks the parent to retitle this tab, then rebuilds.
    */
   private class MyActionListener1 implements ActionListener
   {
      @Override
      public void actionPerformed(ActionEvent e)
      {
         try
         {
            int sourcePhase = PanelConfigurationSubcontrollerSpecialPhase.this.getInteger((String) PanelConfigurationSubcontrollerSpecialPhase.this.table1.getValue(Shared.getMessage("Source phase")));
            int destinationPhase = PanelConfigurationSubcontrollerSpecialPhase.this.getInteger((String) PanelConfigurationSubcontrollerSpecialPhase.this.table1.getValue(Shared.getMessage("Destination phase")));

            PanelConfigurationSubcontrollerSpecialPhase.this.special.sourcePhase = sourcePhase;
            PanelConfigurationSubcontrollerSpecialPhase.this.special.destinationPhase = destinationPhase;
            // The parent receives this panel and reads the new phases through getSpecialPhase.
            PanelConfigurationSubcontrollerSpecialPhase.this.panelConfigurationSubcontrollerSpecialPhases.changePhaseSpecialName(PanelConfigurationSubcontrollerSpecialPhase.this);
         }
         catch (Exception e1)
         {

         }
         PanelConfigurationSubcontrollerSpecialPhase.this.reload();
      }
   }

   /**
    * Turns the chosen count into a resize of the transition's intergreen list.
    */
   private class MyActionListener2 implements ActionListener
   {
      @Override
      public void actionPerformed(ActionEvent e)
      {
         try
         {
            // The choices are "0" to "126", all of which parse; any exception only skips the
            // update before the reload.
            int total = Integer.parseInt((String) PanelConfigurationSubcontrollerSpecialPhase.this.table1.getValue(Shared.getMessage("Number of intergreens")));
            // The model performs the resize with the subcontroller configuration supplied, for
            // example going from 2 to 4 intergreens.
            PanelConfigurationSubcontrollerSpecialPhase.this.special.updateIntergreens(PanelConfigurationSubcontrollerSpecialPhase.this.m_subcontrollerConfiguration, total);
         }
         catch (Exception e1)
         {

         }
         // The reload shows the list's new size and redraws the diagram.
         PanelConfigurationSubcontrollerSpecialPhase.this.reload();
      }
   }
}
