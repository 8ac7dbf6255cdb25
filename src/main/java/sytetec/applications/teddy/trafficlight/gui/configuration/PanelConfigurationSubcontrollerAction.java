/*
 * Lets a user edit one M_ActionOnDemand in two tables. reload fills the upper table with the
 * demand, the type and the cancelling detectors. It fills the lower table with rows for the fields
 * of the action's current type. Each lower row reads its field from the action by reflection, and
 * setField or setFieldIndex writes edits back into that same object. Choosing a type runs setType,
 * which clears the fields of every other type and calls reload again. Detector text passes through
 * setCancellation into a bit mask, and grants applies the panel's editable flag to both tables
 * after each reload.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_ActionOnDemand;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.Field;

/**
 * Edits one action on demand. table1 holds its demand, type and cancelling detectors; table2 holds
 * the rows of the chosen type and is rebuilt on every reload.
 */
public class PanelConfigurationSubcontrollerAction extends PanelGeneric
{
	/**
	 * Type codes in the order of the type combo, and the prefix of the action fields each type
	 * owns. Type 5 has no fields of its own.
	 */
	private static final int[] TYPES = {0,1,2,3,4,5,10,21,22};
	/**
	 * PREFIXES[i] belongs to TYPES[i], and the type combo's index points into both: index 6 is
	 * type 10, with prefix "buspriority_".
	 */
	private static final String[] PREFIXES = {"phaseassignment_","extension_","directgroup_","alarm_","group_","","buspriority_","planselection_","specialdemandselection_"};

	private M_ControllerConfiguration		m_controllerConfiguration		= null;
	private M_SubcontrollerConfiguration	m_subcontrollerConfiguration	= null;
	private PanelConfigurationSubcontrollerActions	panelConfigurationSubcontrollerActions	= null;
	/**
	 * The action being edited; both tables write into this object itself, which the caller also
	 * holds.
	 */
	private M_ActionOnDemand				action							= null;

	private FlatTableInput table1	= null;
	private FlatTableInput table2	= null;

	public PanelConfigurationSubcontrollerAction(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration,PanelConfigurationSubcontrollerActions panelConfigurationSubcontrollerActions,M_ActionOnDemand action)
	{
		this.m_controllerConfiguration			= m_controllerConfiguration;
		this.m_subcontrollerConfiguration		= m_subcontrollerConfiguration;
		this.panelConfigurationSubcontrollerActions	= panelConfigurationSubcontrollerActions;
		this.action								= action;

		// initialise must run first, because reload works on table1 and table2, which initialise
		// creates.
		initialise();
		reload();
	}

	public M_ActionOnDemand getAction()
	{
		return action;
	}

	public void editable(boolean value)
	{
		super.editable(value);
		// grants passes the new flag on to both tables.
		grants();
	}

	public void selection()
	{
		// Demands, phases and plans may have changed in other tabs.
		reload();
	}

	public void deselection()
	{
	}

	public void grants()
	{
		try
		{
			table1.setEditable(isEditable());
			table2.setEditable(isEditable());
		}
		catch(Exception e){}
	}

	private void reload()
	{
		try
		{
			// The three rows are rebuilt, not updated, so the Demand combo lists the controller's
			// demands as they are now.
			table1.removeAll();
			table1.addComboBox(Shared.getMessage("Demand"),m_controllerConfiguration.getDemandsNumbers(),22);
			table1.addComboBox(Shared.getMessage("Type"),new String[]{Shared.getMessage("Phase assignment"),Shared.getMessage("Phase extension"),Shared.getMessage("Direct group activation"),Shared.getMessage("Alarm"),Shared.getMessage("Direct group with traffic group"),"-",Shared.getMessage("Bus priority"),Shared.getMessage("Plan selection"),Shared.getMessage("Special demand selection")},22);
			table1.addTextField(Shared.getMessage("Cancelling detectors"),22);
			table1.setMeasurementUnits(Shared.getMessage("Cancelling detectors"),Shared.getMessage("logical detectors, e.g. 1, 4"),200,0);
			table1.setValue(Shared.getMessage("Demand"),""+action.demand);
			// The combo position is found from the stored type code; for example, type 21 gives
			// index 7.
			table1.setValueIndex(Shared.getMessage("Type"),getTypeIndex(action.actionType));
			// The mask is shown as detector numbers; for example, mask 9 shows detectors 1 and 4.
			table1.setValue(Shared.getMessage("Cancelling detectors"),format(getDetectors(action.cancellationMask)));
			table1.setField(Shared.getMessage("Demand"),action,"demand");
			// Choosing a type calls setType by name, which rebuilds table2 for the new type.
			table1.setFieldIndex(Shared.getMessage("Type"),this,"setType");
			table1.setField(Shared.getMessage("Cancelling detectors"),this,"setCancellation");

			table2.removeAll();
			String[] phases=m_subcontrollerConfiguration.getPhasesStablesNumbers();
			String[] states={Shared.getMessage("Off"),Shared.getMessage("On"),Shared.getMessage("Fast"),Shared.getMessage("Slow")};
			String[] intermitences={Shared.getMessage("Normal"),Shared.getMessage("Toggle")};
			// Direct group numbers run from 1 to the controller's count of direct groups.
			String[] directGroups=getTextsNumbers(1,m_controllerConfiguration.ldirectGroup.size(),true);
			// Only the fields of the current type get rows; type 5, and any code not listed,
			// leaves table2 empty.
			switch(action.actionType)
			{
				case 0:
					addCombo("Phase",phases,"phaseassignment_phase");
					addCheck("Cancellation","At the beginning","At the end","phaseassignment_cancelAtBeginning");
				break;
				case 1:
					addCombo("Phase",phases,"extension_phase");
					addCheck("Cancellation","At the beginning","At the end","extension_cancelAtBeginning");
				break;
				case 2:
					addCombo("Direct group",directGroups,"directgroup_group");
					addCombo("Phase",phases,"directgroup_phase");
					addCheck("Cancellation","At the beginning","At the end","directgroup_cancelAtBeginning");
					addCheck("Execution","Within phase","Out of phase","directgroup_executionDuringPhase");
					addIndex("Red",states,"directgroup_stateRed");
					addIndex("Yellow",states,"directgroup_stateYellow");
					addIndex("Green",states,"directgroup_stateGreen");
					addIndex("Intermitence",intermitences,"directgroup_stateIntermitence");
				break;
				case 3:
					addCombo("Alarm",getTextsNumbers(1,7,true),"alarm_number");
					addCheck("Cancellation","Cancel","Retain","alarm_cancellation");
				break;
				case 4:
					addCheck("Cancellation","At the beginning","At the end","group_cancelAtBeginning");
					addCheck("Execution","Within phase","Out of phase","group_executionDuringState");
					addCombo("Traffic group",getTextsNumbers(1,m_controllerConfiguration.ltrafficGroup.size(),true),"group_trafficGroupNumber");
					// The traffic group state is stored as the item's position 0..23, so addIndex
					// is used rather than addCombo.
					addIndex("Traffic group state",getTextsNumbers(0,23,false),"group_trafficGroupState");
					addCombo("Direct group",directGroups,"group_directGroup");
					addIndex("Red",states,"group_directgroup_stateRed");
					addIndex("Yellow",states,"group_directgroup_stateYellow");
					addIndex("Green",states,"group_directgroup_stateGreen");
					addIndex("Intermitence",intermitences,"group_directgroup_stateIntermitence");
				break;
				case 10:
					addCombo("Phase",phases,"buspriority_phase");
					addCombo("Plan",m_subcontrollerConfiguration.getPlansNumbers(),"buspriority_plan");
					// Minimum time here, and Time for special demands, are limited to 0..120
					// seconds by the numeric field.
					addNumber("Minimum time",0,120,"buspriority_minimumTime");
				break;
				case 21:
					addCombo("Plan",m_subcontrollerConfiguration.getPlansNumbers(),"planselection_plan");
					addCheck("Cancellation","At the beginning","At the end","planselection_cancelAtBeginning");
				break;
				case 22:
					addCombo("Special demand",getTextsNumbers(1,127,true),"specialdemandselection_demand");
					addNumber("Time",0,120,"specialdemandselection_time");
				break;
				default:
				break;
			}
		}
		catch(Exception e){}

		// Layout is refreshed outside the try, so the tables are redrawn with whatever rows were
		// added before an exception.
		table1.revalidate();
		table2.revalidate();
		grants();
		revalidate();
		repaint();
	}

	private void initialise()
	{
		FlatPanel panel1 = new FlatPanel();
		// The rows added here are placeholders that give table1 its height for panel1's preferred
		// size; reload replaces them.
		table1 = new FlatTableInput(275);
		table1.addComboBox(Shared.getMessage("Demand"),new String[]{" "},22);
		table1.addComboBox(Shared.getMessage("Type"),new String[]{" "},22);
		table1.addTextField(Shared.getMessage("Cancelling detectors"),22);
		table1.revalidate();
		panel1.setPreferredSize(new Dimension(0,table1.getDimensionHeight()+1));
		panel1.setLayout(new BorderLayout());
		panel1.setRaisedBorder(0,0,1,0);
		panel1.add(table1.getScrollPane(),BorderLayout.CENTER);

		FlatPanel panel2 = new FlatPanel();
		table2 = new FlatTableInput(275);
		table2.revalidate();
		panel2.setLayout(new BorderLayout());
		panel2.add(table2.getScrollPane(),BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(panel1,BorderLayout.NORTH);
		add(panel2,BorderLayout.CENTER);
	}

	// Rows of table2: each shows the action field it is named after and writes it back on edit.

	private void addCombo(String label,String[] items,String field) throws Exception
	{
		// The field's value is passed to the combo as text; for example, 3 becomes "3".
		table2.addComboBox(Shared.getMessage(label),items,22);
		table2.setValue(Shared.getMessage(label),""+getField(field).get(action));
		table2.setField(Shared.getMessage(label),action,field);
	}

	private void addIndex(String label,String[] items,String field) throws Exception
	{
		table2.addComboBox(Shared.getMessage(label),items,22);
		// The stored int is the item's position; for example, stateRed 2 selects the third state,
		// Fast.
		table2.setValueIndex(Shared.getMessage(label),getField(field).getInt(action));
		table2.setFieldIndex(Shared.getMessage(label),action,field);
	}

	private void addCheck(String label,String textTrue,String textFalse,String field) throws Exception
	{
		// The checkbox pairs the true text with a true field and the false text with a false
		// field.
		table2.addCheckBox(Shared.getMessage(label),Shared.getMessage(textTrue),Shared.getMessage(textFalse),22);
		table2.setValue(Shared.getMessage(label),getField(field).getBoolean(action));
		table2.setField(Shared.getMessage(label),action,field);
	}

	private void addNumber(String label,int min,int max,String field) throws Exception
	{
		// The field's range is limited by min and max, and the value is labelled in seconds.
		table2.addNumericTextField(Shared.getMessage(label),min,max,22);
		table2.setMeasurementUnits(Shared.getMessage(label),Shared.getMessage("seconds"),100,0);
		table2.setValue(Shared.getMessage(label),""+getField(field).get(action));
		table2.setField(Shared.getMessage(label),action,field);
	}

	private static Field getField(String name) throws Exception
	{
		// Only public fields are found; a name without one throws NoSuchFieldException, which
		// reload's try catches.
		return M_ActionOnDemand.class.getField(name);
	}

	private static int getTypeIndex(int type)
	{
		for(int i=0;i<TYPES.length;i++) if(TYPES[i]==type) return i;
		// An unknown type code falls back to index 0, the first type.
		return 0;
	}

	/**
	 * Mask bit i is logical detector i+1; mask 10 gives {2, 4}.
	 */
	private static int[] getDetectors(int mask)
	{
		int[] result=new int[Integer.bitCount(mask)];
		// Bits 0..30 are read lowest first, so the detectors come out in ascending order.
		for(int i=0,j=0;i<31;i++) if((mask&(1<<i))!=0) result[j++]=i+1;
		return result;
	}

	/**
	 * Text that does not parse, or names a detector outside 1..21, leaves the mask as it was.
	 */
	private void setCancellation(String value)
	{
		try
		{
			int mask=0;
			// For example, "1, 4" sets bits 0 and 3, giving mask 9.
			for(int detector:format(value))
			{
				if(detector<1 || detector>21) return;
				mask|=1<<(detector-1);
			}
			// The mask is written only after every number passes the check; if format gives no
			// numbers, the mask becomes 0.
			action.cancellationMask=mask;
		}
		catch(Exception e){}
	}

	/**
	 * The action keeps only the fields of its new type: those of every other type go back to the
	 * values of a new action, so no stale value of a former type is stored or sent.
	 */
	void setType(int index)
	{
		try
		{
			M_ActionOnDemand empty=new M_ActionOnDemand();
			// index is the combo position, so the stored code comes from TYPES; for example, index
			// 6 stores 10.
			action.actionType=TYPES[index];
			for(Field field:M_ActionOnDemand.class.getFields())
			{
				// A field name starts with one prefix at most ("directgroup_…" does not start with
				// "group_"); number, demand and the mask belong to every type.
				for(int i=0;i<PREFIXES.length;i++)
				{
					// For example, index 0 resets every extension_, directgroup_, alarm_, group_,
					// buspriority_, planselection_ and specialdemandselection_ field and keeps the
					// phaseassignment_ fields. Type 5's empty prefix is skipped, because every
					// name starts with it.
					if(i!=index && PREFIXES[i].length()>0 && field.getName().startsWith(PREFIXES[i])) field.set(action,field.get(empty));
				}
			}
		}
		catch(Exception e){}
		// reload runs even if resetting failed, so table2 follows the type now stored.
		reload();
	}
}
