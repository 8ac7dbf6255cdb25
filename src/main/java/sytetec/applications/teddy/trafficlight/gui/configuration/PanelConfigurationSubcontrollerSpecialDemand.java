/*
 * Edits one special demand: a table with Number and Structure combo boxes sits above a nested
 * special-phases panel for the same demand. Combo changes are written straight into the
 * ALUVISA_SpecialDemand object, and the parent demands panel is told when the number changes so it
 * can rename the tab. After every change reload rebuilds the table from the model, so the table
 * always shows what was stored. Listeners are removed while the table is rebuilt and attached
 * again at the end, which keeps programmatic setValue calls from being treated as user edits.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTitle;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_SpecialDemand;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PanelConfigurationSubcontrollerSpecialDemand extends PanelGeneric
{
   private M_ControllerConfiguration                       m_controllerConfiguration                           = null;
   private M_SubcontrollerConfiguration                    m_subcontrollerConfiguration                        = null;
   /**
    * The model object being edited; the table reads from and writes to it directly.
    */
   private ALUVISA_SpecialDemand                           demand                                              = null;
   /**
    * The parent container, called back when the demand number changes.
    */
   private PanelConfigurationSubcontrollerSpecialsDemands  panelConfigurationSubcontrollerSpecialDemands       = null;
   private PanelConfigurationSubcontrollerSpecialPhases    panelConfigurationSubcontrollerSpecialPhases        = null;
   /**
    * One listener instance shared by both combo boxes, so either change stores both values.
    */
   private MyActionListener1                               myActionListener1                                   = null;
   private FlatPanel                                       panel1                                              = null;
   private FlatPanel                                       panel2                                              = null;
   private FlatTableInput                                  table1                                              = null;



   public PanelConfigurationSubcontrollerSpecialDemand(M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontrollerConfiguration, ALUVISA_SpecialDemand demand, PanelConfigurationSubcontrollerSpecialsDemands panelConfigurationSubcontrollerSpecialsDemands)
   {
      this.m_controllerConfiguration = m_controllerConfiguration;
      this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
      this.demand = demand;
      this.panelConfigurationSubcontrollerSpecialDemands = panelConfigurationSubcontrollerSpecialsDemands;
      // Built before initialise because initialise places it in panel2.
      this.panelConfigurationSubcontrollerSpecialPhases = new PanelConfigurationSubcontrollerSpecialPhases(m_controllerConfiguration, m_subcontrollerConfiguration, demand, this);
      initialise();
      reload();
   }



   public ALUVISA_SpecialDemand getSpecialDemand()
   {
      return this.demand;
   }



   @Override
   public void editable(boolean value)
   {
      // The nested phases panel gets the same flag, then grants applies it to the table.
      super.editable(value);

      if (this.panelConfigurationSubcontrollerSpecialPhases != null)
      {
         this.panelConfigurationSubcontrollerSpecialPhases.editable(value);
      }
      grants();
   }



   @Override
   public void selection()
   {
      // Rebuilds the table from the model, then deselects the nested phases panel before selecting
      // it again.
      reload();
      deselection();

      if (this.panelConfigurationSubcontrollerSpecialPhases != null)
      {
         this.panelConfigurationSubcontrollerSpecialPhases.selection();
      }
   }



   @Override
   public void deselection()
   {
      if (this.panelConfigurationSubcontrollerSpecialPhases != null)
      {
         this.panelConfigurationSubcontrollerSpecialPhases.deselection();
      }
   }



   @Override
   public void grants()
   {
      try
      {
         // Called both from editable and from reload; any failure here is ignored.
         this.panelConfigurationSubcontrollerSpecialPhases.editable(isEditable());
         this.table1.setEditable(isEditable());
      }
      catch (Exception e)
      {

      }
   }



   public void reload()
   {
      // Detaches the listener from the current combo boxes so rebuilding and filling the table
      // does not fire MyActionListener1.
      disableEvents();

      try
      {
         // Index 0 holds a single space and indexes 1 to 126 hold "1" to "126", so the Number list
         // has a blank entry followed by 126 numbers.
         String[] numbersSpecialDemands = new String[127];

         for (int i = 0; i < numbersSpecialDemands.length; i++)
         {
            if (i == 0)
            {
               numbersSpecialDemands[i] = " ";
            }
            else
            {
               numbersSpecialDemands[i] = "" + i;
            }
         }
         this.table1.removeAll();
         this.table1.addComboBox(Shared.getMessage("Number"), numbersSpecialDemands, 22);
         // The structure choices come from the subcontroller, so they reflect its current
         // structures each time the table is rebuilt.
         this.table1.addComboBox(Shared.getMessage("Structure"), this.m_subcontrollerConfiguration.getStructuresNumbers(), 22);
         this.table1.setEditable(isEditable());
         this.table1.revalidate();
         // The combo boxes are set from the model while no listener is attached.
         this.table1.setValue(Shared.getMessage("Number"), "" + this.demand.number);
         this.table1.setValue(Shared.getMessage("Structure"), "" + this.demand.structure);
      }

      catch (Exception e)
      {

      }

      try
      {
         this.panel2.revalidate();
      }
      catch (Exception e)
      {

      }
      grants();
      // editable also calls grants and passes the flag to the nested phases panel, so both sides
      // match after a rebuild.
      editable(isEditable());
      // Attached only after the values are set, so only later changes made by the user reach
      // MyActionListener1.
      enableEvents();
      repaint();
   }



   private void initialise()
   {
      this.myActionListener1 = new MyActionListener1();
      this.panel1 = new FlatPanel();
      this.table1 = new FlatTableInput(200);
      this.table1.revalidate();
      this.panel1.setLayout(new BorderLayout());
      this.panel1.add(this.table1.getScrollPane(), BorderLayout.CENTER);
      this.panel1.setRaisedBorder(0, 0, 1, 0);
      this.panel2 = new FlatPanel();
      this.panel2.setLayout(new BorderLayout());
      if (this.panelConfigurationSubcontrollerSpecialPhases != null)
      {
         this.panel2.add(this.panelConfigurationSubcontrollerSpecialPhases, BorderLayout.CENTER);
      }
      this.panel2.add(this.panelConfigurationSubcontrollerSpecialPhases, BorderLayout.CENTER);
      this.panel2.add(new FlatTitle(Shared.getMessage("Special phases transitions"), 24), BorderLayout.NORTH);
      setLayout(new BorderLayout());
      add(this.panel1, BorderLayout.NORTH);
      add(this.panel2, BorderLayout.CENTER);
   }



   private void enableEvents()
   {
      // Removing first means repeated calls never leave the listener attached twice to the same
      // combo box.
      disableEvents();

      try
      {
         ((FlatComboBox) this.table1.getComponentValue(Shared.getMessage("Number"))).addActionListener(this.myActionListener1);
         ((FlatComboBox) this.table1.getComponentValue(Shared.getMessage("Structure"))).addActionListener(this.myActionListener1);
      }
      catch (Exception e)
      {

      }
   }



   private void disableEvents()
   {
      try
      {
         ((FlatComboBox) this.table1.getComponentValue(Shared.getMessage("Number"))).removeActionListener(this.myActionListener1);
         ((FlatComboBox) this.table1.getComponentValue(Shared.getMessage("Structure"))).removeActionListener(this.myActionListener1);
      }
      catch (Exception e)
      {

      }
   }



   /**
    * Reads both combo boxes, stores the structure, stores the number only when it is free, and
    * then reloads the table from the model.
    */
   private class MyActionListener1 implements ActionListener
   {
      @Override
      public void actionPerformed(ActionEvent e)
      {
         try
         {
            int number = PanelConfigurationSubcontrollerSpecialDemand.this.getInteger((String) PanelConfigurationSubcontrollerSpecialDemand.this.table1.getValue(Shared.getMessage("Number")));
            int structure = PanelConfigurationSubcontrollerSpecialDemand.this.getInteger((String) PanelConfigurationSubcontrollerSpecialDemand.this.table1.getValue(Shared.getMessage("Structure")));
            // The structure is stored whether or not the number below is accepted.
            PanelConfigurationSubcontrollerSpecialDemand.this.demand.structure = structure;

            // The number is only taken when no other special demand already uses it
            if (!PanelConfigurationSubcontrollerSpecialDemand.this.m_subcontrollerConfiguration.existsSpecialDemand(number))
            {
               // If another demand already uses number 5 and the user picks 5, this is skipped and
               // the reload below puts the old number back in the combo box.
               PanelConfigurationSubcontrollerSpecialDemand.this.demand.number = number;
               // The parent is given this panel so it can update the title for the new number.
               PanelConfigurationSubcontrollerSpecialDemand.this.panelConfigurationSubcontrollerSpecialDemands.changeSpecialDemandName(PanelConfigurationSubcontrollerSpecialDemand.this);
            }
         }
         catch (Exception e1)
         {

         }
         // Runs even when reading a value failed, so the table returns to the model's state.
         PanelConfigurationSubcontrollerSpecialDemand.this.reload();
      }
   }
}
