/*
 * Splits configuration text on whitespace and walks the tokens three at a time. A "key = value"
 * triple becomes a pair with that key and value. A bracketed header such as "[ ETD ]" becomes a
 * pair holding the section name and a null value.
 */
package sytetec.applications.teddy.trafficcounter.types;

import javafx.util.Pair;

public class ConfigurationReader 
{
    private String[] tokens;
    private int position = 0;
    
    public ConfigurationReader(String data)
    {
        // Separa os valores (removendo os espaço e quebras de linhas)
        tokens = data.split("\\s+");        
    }
    
    public boolean hasNext()
    {
        // Succeeds only while a full triple remains, so trailing leftover tokens are never read.
        return (position+3) <= tokens.length;                
    }
    
    public boolean hasNewBlock()
    {
        Pair pair = this.getPair();
        if(pair==null)
        {
            return false;
        }
        
        return (this.getPair().getValue()==null);
    }
    
    public Pair next()
    {
        Pair pair = this.getPair();        
        
        // Advances even when getPair returned null, so callers must stop on the null result.
        position += 3;
        
        return pair;
    }
    
    private Pair getPair()
    {
        if((position+3) > tokens.length)
        {
            // Não existe mais valores...
            return null;
        }
        
        String token1 = tokens[position];
        String token2 = tokens[position+1];
        String token3 = tokens[position+2];
        
        // Any middle token other than "=" marks a header, so "[ WATCHDOG ]" yields (WATCHDOG,
        // null); "=" must be separated from key and value by whitespace.
        if(!token2.equalsIgnoreCase("="))
        {
            return new Pair(token2, null);
        }
        
        return new Pair(token1, token3);
    }
}
