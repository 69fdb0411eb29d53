/*
 * Holds 25 string slots, read by index through getEntry.
 */
package unnamed;

public class StringTable {
    public String[] entries;
    public String getEntry(int index){
        return entries[index];
    }
    public StringTable() {
        entries = new String[25];
    }
}
