/*
 * Builds a single static list of presets, user entries first with an empty icon name, then
 * defaults with the default icon, numbering ids from 1 in that order, so two user and three
 * default names give ids 1-2 and 3-5. GetbyId searches linearly, returns null when no id matches,
 * and needs LoadModel to have run first.
 */
package pro.evroto.ledclockwidget;

import java.util.ArrayList;

public class Model {
    public static PresetItem GetbyId(int Id){
        PresetItem Result = null;
        for(PresetItem Item : Items){
            if (Item.Id == Id)
            {
                Result = Item;
                break;
            }
        }
        return Result;
    }
    public static ArrayList<PresetItem> Items;
    public static void LoadModel(ArrayList<String>  User, ArrayList<String>  Default) {
        Items = new ArrayList<PresetItem>();
        int tempId = 1;
        String tempIconName = "";
        for(String Item : User){
            Items.add(new PresetItem(tempId, tempIconName, Item));
            tempId++;
        }
        tempIconName = "presets_default";
        for(String Item : Default){
            Items.add(new PresetItem(tempId, tempIconName, Item));
            tempId++;
        }
    }
}
