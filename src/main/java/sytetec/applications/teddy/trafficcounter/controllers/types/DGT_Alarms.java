package sytetec.applications.teddy.trafficcounter.controllers.types;

import java.util.ArrayList;
import java.util.List;

public class DGT_Alarms {

    public final static byte STATE_UNKNOWN = 0;
    public final static byte STATE_NORMAL = 1;
    public final static byte STATE_ABNORMAL = 2;
    public final static byte STATE_NOT_CONFIGURED = 4;
    public int state = 0; // state 0x01 normal 0x02 anormal 0x04 not configured yet
    public boolean TM = false; // TM : Temperatura 0x01
    public boolean PA = false; // PA : Fallo de campos piezoeléctricos 0x02
    public boolean AUPS = false; // AUPS : Alarma de fallo de la UPS 0x04
    public boolean BB = false; // BB : Batería baja 0x08
    public boolean FTAB = false; // FTAB Fallo de tarjeta de adquisición de datos 0x10
    public boolean BNC = false; // BNC : parámetros de configuración dañados 0x20
    public boolean FR = false; // FR : Fallo de reloj de tiempo real 0x40
    public List<Integer> sensors = new ArrayList<Integer>(); //lazos con fallo

    /**
     * Reads the state byte, then the alarm bit mask, then a count of failed loops, each sent as
     * two bytes of which only the second is kept.
     */
    public void readALARMS(DGT_InputStream input) throws Exception
    {
        state = input.getByte();
        int alarms = input.getByte();
        // Each flag is one bit of the mask, e.g. a mask of 0x0A sets PA and BB only; bit 0x80 maps
        // to no flag.
        TM = (alarms & 0x01) > 0;
        PA = (alarms & 0x02) > 0;
        AUPS = (alarms & 0x04) > 0;
        BB = (alarms & 0x08) > 0;
        FTAB = (alarms & 0x10) > 0;
        BNC = (alarms & 0x20) > 0;
        FR = (alarms & 0x40) > 0;
        int numberSensors = input.getByte();
        for(int i = 0; i < numberSensors; i++)
        {
            input.getByte(); //skipped byte
            sensors.add(input.getByte());
        }
    }
}
