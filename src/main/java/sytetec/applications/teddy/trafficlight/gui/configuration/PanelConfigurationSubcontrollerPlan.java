/*
 * Edits one traffic-light plan of a subcontroller configuration in a Swing panel. A property table
 * (plan number, structure, offset, actuated control) sits above a tabbed area. The first tab pairs
 * the plan diagram with an information panel, which shows a phase or link editor when the diagram
 * reports a selection. Each further tab shows one path from plan.getPaths(), with a plan diagram
 * above a phases diagram. reload rebuilds the table and the path tabs while the combo listeners
 * are detached. Changing the number renumbers and re-sorts the subcontroller's plan list; changing
 * the structure swaps in a clone of that structure that keeps the plan's number, offset and
 * control mode.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramSYTETECPhases;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramPlan;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramPlanListener;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatSplitPane;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTextField;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationSubcontrollerPlan extends PanelGeneric
{
 private M_ControllerConfiguration m_controllerConfiguration=null;
 private M_SubcontrollerConfiguration m_subcontrollerConfiguration=null;
 /**
  * The plan being edited. The structure listener replaces it with a new object in the
  * subcontroller's list, so getPlan returns whichever object is current.
  */
 private ALUVISA_Plan plan=null;
 private PanelConfigurationSubcontrollerPlans panelConfigurationSubcontrollerPlans=null;
 private PanelConfigurationSubcontrollerDataPlanPhase panelConfigurationDataPhase=null;
 private PanelConfigurationSubcontrollerDataPlanLink panelConfigurationDataLink=null;
 /**
  * Points to the split pane of the path tab built last; the resize handler re-centres only this
  * divider.
  */
 private FlatSplitPane flatSplitPane1=null;
 private FlatSplitPane flatSplitPane2=null;
 private FlatPanel panelInformacion=null;
 private FlatTableInput table1=null;
 private MyDiagramPlanListener myDiagramPlanListener=null;
 private DiagramPlan diagramPlan=null;
 private FlatTabbedPane flatTabbedPane=null;
 private MyActionListener1 myActionListener1=null;
 private MyActionListener2 myActionListener2=null;
 /**
  * The one tab-change listener now registered; reload removes it before adding a new one.
  */
 private ChangeListener myChangeListener=null;
 private FlatPanel panel1=null;

 /**
  * Stores the references, then builds the components before reload. reload writes into table1,
  * panel1 and diagramPlan, which only initialise creates; with the order reversed the nulls would
  * be swallowed by reload's catch and the panel would stay empty.
  */
 public PanelConfigurationSubcontrollerPlan(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration,ALUVISA_Plan plan,PanelConfigurationSubcontrollerPlans panelConfigurationSubcontrollerPlans)
 {
  this.m_controllerConfiguration=m_controllerConfiguration;
  this.m_subcontrollerConfiguration=m_subcontrollerConfiguration;
  this.panelConfigurationSubcontrollerPlans=panelConfigurationSubcontrollerPlans;
  this.plan=plan;
  initialise();
  reload();
 }

 public ALUVISA_Plan getPlan(){return plan;}

 @Override
 public void editable(boolean value)
 {
  super.editable(value);
  grants();
 }

 @Override
 public void selection()
 {
  reload();
 }

 @Override
 public void deselection(){}

 /**
  * Pushes the panel's editable state to the table and to the last phase or link editor created.
  * The plan diagram is always set not editable here. Any exception is ignored.
  */
 @Override
 public void grants()
 {
  try
  {
   if(panelConfigurationDataPhase!=null) panelConfigurationDataPhase.editable(isEditable());
   if(panelConfigurationDataLink!=null) panelConfigurationDataLink.editable(isEditable());
   if(diagramPlan!=null) diagramPlan.editable(false);
   if(table1!=null) table1.setEditable(isEditable());
  } catch(Exception e){}
 }

 /**
  * Refills the table from the current plan, refreshes the main diagram and rebuilds every path tab
  * after tab 0. Listeners are detached first so the setValue calls below cannot trigger a
  * renumbering or a structure swap.
  */
 public void reload()
 {
  disableEvents();
  try
  {
   table1.removeAll();
   table1.addComboBox(Shared.getMessage("Plan number"),getTextsNumbers(1,127,false),22);
   table1.addComboBox(Shared.getMessage("Structure"),m_subcontrollerConfiguration.getStructuresNumbers());
   // Offset is numeric, from 0 to 256.
   table1.addNumericTextField(Shared.getMessage("Offset"),0d,256d,22);
   table1.addComboBox(Shared.getMessage("Actuated control"),m_subcontrollerConfiguration.getPhasesStablesNumbersWithZero(),22);
   table1.setMeasurementUnits(Shared.getMessage("Offset"),Shared.getMessage("seconds"),150,0);
   table1.setMeasurementUnits(Shared.getMessage("Actuated control"),Shared.getMessage("phase"),150,0);
   // Offset and actuated control are bound to plan fields through setField; only plan number and
   // structure use the action listeners.
   table1.setField(Shared.getMessage("Offset"),plan,"offset");
   // The diagram's title shows the offset.
   ((FlatTextField)table1.getComponentValue(Shared.getMessage("Offset"))).setTextListener(e -> diagramPlan.repaint());
   table1.setField(Shared.getMessage("Actuated control"),plan,"controlMode");
   table1.setValue(Shared.getMessage("Plan number"),0);
   table1.setValue(Shared.getMessage("Structure")," ");
   table1.setValue(Shared.getMessage("Actuated control")," ");
   table1.setValue(Shared.getMessage("Plan number"),""+plan.number);
   table1.setValue(Shared.getMessage("Structure"),""+plan.structure);
   table1.setValue(Shared.getMessage("Offset"),""+plan.offset);
   table1.setValue(Shared.getMessage("Actuated control"),""+plan.controlMode);
   table1.setEditable(isEditable());
   table1.revalidate();
   // Under BorderLayout.NORTH only the preferred height counts, so the table panel gets the
   // table's height plus one pixel and stretches to full width.
   panel1.setPreferredSize(new Dimension(0,table1.getDimensionHeight()+1));
   diagramPlan.reload(plan);
   while(flatTabbedPane.getTabCount()>1) flatTabbedPane.removeTab(1);
   // One tab is built per path, labelled from 1, after the plan tab kept at index 0.
   List<ALUVISA_Plan> lpath=plan.getPaths();
   for(int i=0;i<lpath.size();i++)
   {
    flatSplitPane2=new FlatSplitPane();
    flatSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
    flatSplitPane2.setOneTouchExpandable();
    flatSplitPane2.changeDividerSize(16);
    flatSplitPane2.setDividerLocation(0.5);
    // The phases diagram shows the path's sequence and is handed to the path's plan diagram built
    // below, which sits above it.
    DiagramSYTETECPhases diagramPhases=new DiagramSYTETECPhases(m_controllerConfiguration,m_subcontrollerConfiguration,lpath.get(i).getPathSequence());
    diagramPhases.editable(false);
    diagramPhases.colorEditable(false);
    diagramPhases.setMinimumSize(new Dimension(0,0));
    flatSplitPane2.setBottomComponent(diagramPhases);
    DiagramPlan diagramPlan=new DiagramPlan(m_controllerConfiguration,m_subcontrollerConfiguration,lpath.get(i),diagramPhases,false);
    diagramPlan.setDiagramPlanListener(myDiagramPlanListener);
    diagramPlan.setMinimumSize(new Dimension(0,0));
    flatSplitPane2.setTopComponent(diagramPlan);
    flatTabbedPane.addTab(Shared.getMessage("Path")+" "+(i+1),flatSplitPane2);
    // The listener of the previous pass or reload is replaced, so one handler runs per tab change.
    flatTabbedPane.removeChangeListener(myChangeListener);
    flatTabbedPane.addChangeListener(myChangeListener=new ChangeListener()
    {
     @Override
     public void stateChanged(ChangeEvent e)
     {
      try
      {
       // Tab 0 is the plan itself; path tabs start at 1
       int index=flatTabbedPane.getSelectedIndex()-1;
       if(index>=0)
       {
        FlatSplitPane flatSplitPane=(FlatSplitPane)flatTabbedPane.getSelectedComponent();
        DiagramSYTETECPhases diagramPhases=(DiagramSYTETECPhases)flatSplitPane.getBottomComponent();
        // The paths are read again when the event fires, so the index matches the plan as it is
        // now; selecting tab 2 gives index 1, the second path.
        List<ALUVISA_Plan> lpath=plan.getPaths();
        diagramPhases.setConfiguration(m_controllerConfiguration,m_subcontrollerConfiguration,lpath.get(index).getPathSequence());
       }
      } catch(Exception ex){}
     }
    });
   }
  }catch(Exception e){}
  // Listeners are attached to the combos just created by this reload; the ones removed at the
  // start belonged to the previous combos.
  enableEvents();
 }

 private void initialise()
 {
  myDiagramPlanListener=new MyDiagramPlanListener();
  myActionListener1=new MyActionListener1();
  myActionListener2=new MyActionListener2();
  panel1=new FlatPanel();
  table1=new FlatTableInput(200);
  table1.revalidate();
  panel1.setLayout(new BorderLayout());
  panel1.add(table1.getScrollPane(),BorderLayout.CENTER);
  flatTabbedPane=new FlatTabbedPane();
  flatSplitPane1=new FlatSplitPane();
  flatSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
  flatSplitPane1.setOneTouchExpandable();
  flatSplitPane1.changeDividerSize(16);
  diagramPlan=new DiagramPlan(m_controllerConfiguration,m_subcontrollerConfiguration,plan,false);
  diagramPlan.setDiagramPlanListener(myDiagramPlanListener);
  flatSplitPane1.setLeftComponent(diagramPlan);
  diagramPlan.setMinimumSize(new Dimension(0,0));
  panelInformacion=new FlatPanel();
  panelInformacion.setPreferredSize(new Dimension(350,350));
  panelInformacion.setMinimumSize(new Dimension(0,0));
  panelInformacion.setLayout(new BorderLayout());
  flatSplitPane1.setRightComponent(panelInformacion);
  flatTabbedPane.allowTitleChange(false);
  flatTabbedPane.addTab(Shared.getMessage("Plan"),flatSplitPane1);
  this.addComponentListener(new ComponentAdapter()
  {
   @Override
   public void componentResized(ComponentEvent e)
   {
    // Keeps the information panel at its preferred width of 350 pixels on the right as the panel
    // resizes.
    if(flatSplitPane1!=null) flatSplitPane1.setDividerLocation(getWidth()-350);
    if(flatSplitPane2!=null) flatSplitPane2.setDividerLocation(getHeight()/2);
   }
  });
  this.setLayout(new BorderLayout());
  this.add(panel1,BorderLayout.NORTH);
  this.add(flatTabbedPane,BorderLayout.CENTER);
 }

 /**
  * Detaches first, so a listener is never added twice to the same combo.
  */
 private void enableEvents()
 {
  disableEvents();
  try
  {
   ((FlatComboBox)table1.getComponentValue(Shared.getMessage("Plan number"))).addActionListener(myActionListener1);
   ((FlatComboBox)table1.getComponentValue(Shared.getMessage("Structure"))).addActionListener(myActionListener2);
  } catch(Exception e){}
 }

 private void disableEvents()
 {
  try
  {
   ((FlatComboBox)table1.getComponentValue(Shared.getMessage("Plan number"))).removeActionListener(myActionListener1);
   ((FlatComboBox)table1.getComponentValue(Shared.getMessage("Structure"))).removeActionListener(myActionListener2);
  } catch(Exception e){}
 }

 /**
  * Routes diagram events: a phase or link selection shows that item's editor, an empty selection
  * shows a blank panel, and plans() asks the parent plan list to reload. The editors are kept in
  * fields so grants can update them later.
  */
 private class MyDiagramPlanListener extends DiagramPlanListener
 {
  @Override
  public void selected(ALUVISA_Phase phase)
  {
   // A new editor is created on each selection. It receives the main diagramPlan field, even when
   // the event came from a path tab's diagram.
   panelConfigurationDataPhase=new PanelConfigurationSubcontrollerDataPlanPhase(m_controllerConfiguration,m_subcontrollerConfiguration,diagramPlan,phase);
   panelConfigurationDataPhase.editable(isEditable());
   panelInformacion.removeAll();
   panelInformacion.add(panelConfigurationDataPhase,BorderLayout.CENTER);
   panelInformacion.revalidate();
  }

  @Override
  public void selected(ALUVISA_Link link)
  {
   panelConfigurationDataLink=new PanelConfigurationSubcontrollerDataPlanLink(m_controllerConfiguration,m_subcontrollerConfiguration,link);
   panelConfigurationDataLink.editable(isEditable());
   panelInformacion.removeAll();
   panelInformacion.add(panelConfigurationDataLink,BorderLayout.CENTER);
   panelInformacion.revalidate();
  }

  @Override
  public void selected()
  {
   panelInformacion.removeAll();
   panelInformacion.add(new FlatPanel(),BorderLayout.CENTER);
   panelInformacion.revalidate();
  }

  @Override
  public void plans()
  {
   if(panelConfigurationSubcontrollerPlans!=null) panelConfigurationSubcontrollerPlans.reload();
  }
 }

 /**
  * Applies a new plan number picked in the combo.
  */
 private class MyActionListener1 implements ActionListener
 {
  @Override
  public void actionPerformed(ActionEvent e)
  {
   try
   {
    int number=Integer.parseInt((String)table1.getValue(Shared.getMessage("Plan number")));
    // The renumbering runs only when no plan already has the chosen number. For example, picking 5
    // when plan 5 exists calls reload, and the combo goes back to the plan's current number.
    if(!m_subcontrollerConfiguration.existsSytetecPlan(number))
    {
     plan.number=number;
     // The list is kept in ascending number order. The parent is then reloaded and reselects this
     // plan by its new number.
     Collections.sort(m_subcontrollerConfiguration.listPlan,new Comparator<ALUVISA_Plan>()
     {
      @Override
      public int compare(ALUVISA_Plan p1,ALUVISA_Plan p2)
      {
       return Integer.valueOf(p1.number).compareTo(Integer.valueOf(p2.number));
      }

     });
     if(panelConfigurationSubcontrollerPlans!=null) panelConfigurationSubcontrollerPlans.reload();
     if(panelConfigurationSubcontrollerPlans!=null) panelConfigurationSubcontrollerPlans.selectPlan(plan.number);
    }
    else reload();
   } catch(Exception ex){}
  }
 }

 /**
  * Replaces the plan with a copy of the chosen structure. The clone keeps the stored structure
  * from being changed by later edits.
  */
 private class MyActionListener2 implements ActionListener
 {
  @Override
  public void actionPerformed(ActionEvent e)
  {
   try
   {
    ALUVISA_Plan structure=m_subcontrollerConfiguration.getSytetecStructure(getInteger((String)table1.getValue(Shared.getMessage("Structure"))));
    ALUVISA_Plan newplan=(ALUVISA_Plan)Serialization.clone(structure);
    newplan.number=plan.number;
    newplan.offset=plan.offset;
    newplan.controlMode=plan.controlMode;
    // The new plan takes the old one's slot in the list, found with indexOf, before the field is
    // switched to it.
    m_subcontrollerConfiguration.listPlan.set(m_subcontrollerConfiguration.listPlan.indexOf(plan),newplan);
    plan=newplan;
    Collections.sort(m_subcontrollerConfiguration.listPlan,new Comparator<ALUVISA_Plan>()
    {
     @Override
     public int compare(ALUVISA_Plan p1,ALUVISA_Plan p2)
     {
      return Integer.valueOf(p1.number).compareTo(Integer.valueOf(p2.number));
     }

    });
   } catch(Exception ex)
   {
    // No usable structure selected: replace with an empty plan keeping number, offset and control mode
    ALUVISA_Plan newplan=new ALUVISA_Plan();
    newplan.number=plan.number;
    newplan.offset=plan.offset;
    newplan.controlMode=plan.controlMode;
    m_subcontrollerConfiguration.listPlan.set(m_subcontrollerConfiguration.listPlan.indexOf(plan),newplan);
    plan=newplan;
   }
   // reload runs in every case, so the table, the main diagram and the path tabs show the
   // replacement plan.
   reload();
  }
 }

}
