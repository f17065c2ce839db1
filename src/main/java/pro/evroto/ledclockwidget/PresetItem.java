/*
 * Holds a preset's numeric id, icon name and display name as public mutable fields.
 */
package pro.evroto.ledclockwidget;

public class PresetItem {
    public PresetItem(int Id, String IconName, String Name){
        this.Id = Id;
        this.IconName = IconName;
        this.Name = Name;
    }
    public int Id;
    public String IconName;
    public String Name;
}
