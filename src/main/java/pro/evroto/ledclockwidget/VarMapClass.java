/*
 * Keeps arbitrary objects by string name in a HashMap; setting a name again replaces its value.
 */
package pro.evroto.ledclockwidget;

import java.util.HashMap;

public class VarMapClass {
	HashMap<String, Object> Var = new HashMap<String, Object>();
	

    public void setKey(String keyName, Object key) {
    	Var.put(keyName, key);
    }
    
    public Object getKey(String keyName) {
    	return Var.get(keyName);
    }
}
