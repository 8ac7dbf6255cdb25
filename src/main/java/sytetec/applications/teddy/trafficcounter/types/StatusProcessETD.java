package sytetec.applications.teddy.trafficcounter.types;

import art.library.model.devices.colors.controller.M.configuration.ITC_Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain status holder with public fields and no logic. The ints start at 0, the strings at null,
 * and the four alarm lists start empty rather than null.
 */
public class StatusProcessETD 
{
    // Identificacao
    public String versionNumber   = null;
    public String versionDate   = null;
    
    // Estado do processo
    public int vmPeak;
    public int vmSize;
    public int vmLck;
    public int vmHWM;
    public int vmRSS;
    public int vmData;
    public int vmStk;
    public int vmExe;
    public int vmLib;
    public int vmPTE;
    
    // Numero de threads
    public int threads;
    
    // Tempo de execucao 
    public String executionTime;
    
    // Tempo de processador
    public String cpuTime;
    
    // Lista de erros
    public List<ITC_Alarm> lErrors = new ArrayList<ITC_Alarm>();
    
    // Historico de erros (log)
    public List<ITC_Alarm> lLogErrors = new ArrayList<ITC_Alarm>();
    
    // Historico de temperaturas (log)
    public List<ITC_Alarm> lLogTemperatures = new ArrayList<ITC_Alarm>();
    
    // Historico de alarmes (log)
    public List<ITC_Alarm> lLogMains = new ArrayList<ITC_Alarm>();
    
    public String configuration = null;
}
