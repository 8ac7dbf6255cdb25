/*
 * Holds three values, read in order as single decoded bytes from a DGT_InputStream by
 * readIDENTIFICATION.
 */
package sytetec.applications.teddy.trafficcounter.controllers.types;

public class DGT_Identification {

    public int company = 0;
    public int model = 0;
    public int version = 0;
    
    public void readIDENTIFICATION(DGT_InputStream input) throws Exception
    {
        company = input.getByte();
        model = input.getByte();
        version = input.getByte();
    }
}
