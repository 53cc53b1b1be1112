/*
 * Fills a caller-supplied list with the fixed catalogue of melody choices, each a display label
 * paired with a short key. The 57 entries are added in the order written here, and the list shows
 * them in that order.
 */
package calbero.beep.pro.helper;

import calbero.beep.pro.Main;

import java.util.ArrayList;

public class MelodyHelper {
    /**
     * Entries are appended without clearing the list first. Calling this twice on the same list
     * gives every melody twice, so callers should pass a new or emptied list.
     */
    public static void init(ArrayList<Main.DialogListItem> mDialogListItems) {
        // The first argument is the label the user sees and the second is the key stored for the
        // choice. Changing a key can break a saved choice that no longer matches any entry.
        mDialogListItems.add(new Main.DialogListItem("DV - Beep", "beep"));
        mDialogListItems.add(new Main.DialogListItem("DV - Alisa", "alisa"));
        mDialogListItems.add(new Main.DialogListItem("DV - Beep2", "beep2"));
        mDialogListItems.add(new Main.DialogListItem("DV - iphone", "iphone"));
        mDialogListItems.add(new Main.DialogListItem("DV - Alarm", "dvalarm"));
        mDialogListItems.add(new Main.DialogListItem("DV - Theatre", "dvteatr"));
        mDialogListItems.add(new Main.DialogListItem("DV - Moscow", "moscow"));
        mDialogListItems.add(new Main.DialogListItem("DV - Moscow2", "moscow2"));
        mDialogListItems.add(new Main.DialogListItem("DV - Windows", "dvwindows"));
        mDialogListItems.add(new Main.DialogListItem("DV - Windows2", "windows2"));
        // Label numbers and key numbers do not line up. "DV - Windows3" uses key "ding3" and "DV -
        // Windows4" uses "windows3", so edit labels and keys separately and never derive one from
        // the other.
        mDialogListItems.add(new Main.DialogListItem("DV - Windows3", "ding3"));
        mDialogListItems.add(new Main.DialogListItem("DV - Windows4", "windows3"));
        mDialogListItems.add(new Main.DialogListItem("DV - Melody", "start"));
        mDialogListItems.add(new Main.DialogListItem("DV - Cuckoo", "kuku"));
        mDialogListItems.add(new Main.DialogListItem("DV - Cuckoo2", "cuckoo"));
        mDialogListItems.add(new Main.DialogListItem("DV - Cuckoo3", "kuku3"));
        mDialogListItems.add(new Main.DialogListItem("DV - Petuh", "coco2"));
        mDialogListItems.add(new Main.DialogListItem("DV - ICQ", "icq"));
        mDialogListItems.add(new Main.DialogListItem("DV - Siren", "siren"));
        mDialogListItems.add(new Main.DialogListItem("DV - Old clock", "oldclock"));
        mDialogListItems.add(new Main.DialogListItem("DV - Cool", "chix"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell", "bell"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 1", "bell1"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 2", "bell2"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 3", "bell3"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 4", "bell4"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 5", "bell5"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 6", "bell6"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 7", "bell7"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 8", "bell8"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 9", "bell9"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 10", "bell10"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 11", "bell11"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 12", "bell12"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 13", "bell13"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 14", "bell14"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 15", "bell15"));
        // From "Bell 16" onward the keys no longer follow the bellN pattern. Adding "Bell 21"
        // means choosing its key by hand, not extending a numbering rule.
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 16", "dvbell"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 17", "dvdoorbell"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 18", "dindong"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 19", "alert35"));
        mDialogListItems.add(new Main.DialogListItem("DV - Bell 20", "beeps"));
        mDialogListItems.add(new Main.DialogListItem("DV - Guitar", "gutar"));
        mDialogListItems.add(new Main.DialogListItem("DV - Guitar 2", "guitar2"));
        mDialogListItems.add(new Main.DialogListItem("DV - Robot", "robot"));
        mDialogListItems.add(new Main.DialogListItem("DV - Robot 2", "robots"));
        mDialogListItems.add(new Main.DialogListItem("DV - Ship", "sklyanki"));
        // Here too the labels are ordered by number while the keys are not. "USSR", "USSR 3" and
        // "USSR 4" map to "mayak", "mayak2" and "ussr3".
        mDialogListItems.add(new Main.DialogListItem("DV - USSR", "mayak"));
        mDialogListItems.add(new Main.DialogListItem("DV - USSR 2", "ussr2"));
        mDialogListItems.add(new Main.DialogListItem("DV - USSR 3", "mayak2"));
        mDialogListItems.add(new Main.DialogListItem("DV - USSR 4", "ussr3"));
        mDialogListItems.add(new Main.DialogListItem("DV - USSR 5", "ussr4"));
        mDialogListItems.add(new Main.DialogListItem("DV - USSR 6", "ussr5"));
        mDialogListItems.add(new Main.DialogListItem("DV - USSR 7", "ussr7"));
        mDialogListItems.add(new Main.DialogListItem("DV - USSR 8", "ussr8"));
        // The list ends with the two NEWS entries. New melodies appended below them show up at the
        // bottom of the picker.
        mDialogListItems.add(new Main.DialogListItem("DV - NEWS 1", "news1"));
        mDialogListItems.add(new Main.DialogListItem("DV - NEWS 2", "news2"));
    }
}
