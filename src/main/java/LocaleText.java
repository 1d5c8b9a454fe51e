/*
 * Loads key=value text pairs from the UTF-8 resource /locale.txt into a static table and looks
 * them up by key. The static instance field runs the constructor when the class is first used, so
 * lookup sees a filled table. Keys are lower-cased both on load and on lookup, which makes lookup
 * case-insensitive.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class LocaleText {    
    private static final LocaleText instance = new LocaleText();        
    private static Hashtable table; 
    public LocaleText()                                          //构造方法，初始化table
    {                                      
        table = new Hashtable();                                 //初始化表
        InputStreamReader isr = null;
        boolean  finished = false;
        try                                  
        {
            isr = new InputStreamReader(this.getClass().getResourceAsStream("/locale.txt"), "UTF-8");//返回读取指定资源的输入流
            char[] buffer = new char[1];
            StringBuffer line = new StringBuffer();                //当前行的字符缓冲
            while(!finished) {
                int read = isr.read(buffer);
                if (read != -1 || line.length() > 0) {  //reads one char at a time.
                    //reads in a line at a time then process it; the last line may have no '\n'.
                    if (read == -1 || buffer[0] == '\n') {
                        // trim also strips a trailing '\r' from CRLF lines. Example: "YES = Yes"
                        // gives key "yes" and value "Yes"; only the first '=' splits, so values
                        // may contain '=', and a later duplicate key replaces the earlier value.
                        String text = line.toString().trim();
                        // Don't process comments or short lines.
                        if (!text.startsWith("#") && text.length() > 2 && text.indexOf('=') != -1) {
                            String name = text.substring(0, text.indexOf('=')).trim().toLowerCase();                           
                            String value = text.substring(text.indexOf('=') + 1).trim();
                            table.put(name, value);
                        }                    
                        // Reset the buffer.
                        line.setLength(0);
                    }
                    else {
                        line.append(buffer[0]);
                    }
                }
                else {
                    finished = true;
                }
            }
        }
        catch (IOException ioe) {
            // On a read error the table keeps the lines parsed so far.
            System.out.println("Error loading resources: " + ioe);                         
        }  
        finally {              
            try
            {
                isr.close();
            } 
            catch (IOException ioe)                              //捕获异常
            { 
            
            }
                
        } 
        
    }
    public static String lookup(String key) //返回与该键对应的文本，找不到则返回键本身
    {                                       
        String value = (String) table.get(key.toLowerCase());               
        if (value != null) {
            return value;
        }
        else {
            return key;
        }    
    }        
}
