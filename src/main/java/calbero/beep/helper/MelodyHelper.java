/*
 * Fills a caller-supplied list with the built-in sound choices, appending 59 Main.DialogListItem
 * entries in a fixed order. Each entry pairs a display label with a lowercase key string, and the
 * two are not numbered alike, so code looking for a particular sound should match on the key. The
 * list is only appended to, never cleared, so the bracketed index comments match the positions
 * only when the list is empty on entry.
 */
package calbero.beep.helper;

import calbero.beep.Main;

import java.util.ArrayList;

// Звуки
public class MelodyHelper {

    /**
     * Calling this twice on the same list adds every entry a second time, and a null list throws
     * NullPointerException on the first add.
     */
    public static void init(ArrayList<Main.DialogListItem> arrayOfLists) {

        // With an empty list on entry, this item lands at position 0, and each later line takes
        // the next position.
        arrayOfLists.add(new Main.DialogListItem("DV - Beep", "beep"));                                 //[0]
        arrayOfLists.add(new Main.DialogListItem("DV - Alisa", "alisa"));                               //[1]
        arrayOfLists.add(new Main.DialogListItem("DV - Beep2", "beep2"));                               //[2]
        arrayOfLists.add(new Main.DialogListItem("DV - iphone", "iphone"));                             //[3]
        arrayOfLists.add(new Main.DialogListItem("DV - Alarm", "dvalarm"));                             //[4]
        arrayOfLists.add(new Main.DialogListItem("DV - Theatre", "dvteatr"));                           //[5]
        arrayOfLists.add(new Main.DialogListItem("DV - Moscow", "moscow"));                             //[6]
        arrayOfLists.add(new Main.DialogListItem("DV - Moscow2", "moscow2"));                           //[7]
        arrayOfLists.add(new Main.DialogListItem("DV - Windows", "dvwindows"));                         //[8]
        arrayOfLists.add(new Main.DialogListItem("DV - Windows2", "windows2"));                         //[9]
        // Label and key numbering diverge here: "DV - Windows3" uses key ding3, while the next
        // label, "DV - Windows4", uses key windows3.
        arrayOfLists.add(new Main.DialogListItem("DV - Windows3", "ding3"));                            //[10]
        arrayOfLists.add(new Main.DialogListItem("DV - Windows4", "windows3"));                         //[11]
        // Some labels share no wording with their key, as here and in the Petuh entry below, so
        // searching by label text will not find the key.
        arrayOfLists.add(new Main.DialogListItem("DV - Melody", "start"));                              //[12]
        arrayOfLists.add(new Main.DialogListItem("DV - Cuckoo", "kuku"));                               //[13]
        arrayOfLists.add(new Main.DialogListItem("DV - Cuckoo2", "cuckoo"));                            //[14]
        arrayOfLists.add(new Main.DialogListItem("DV - Cuckoo3", "kuku3"));                             //[15]
        arrayOfLists.add(new Main.DialogListItem("DV - Petuh", "coco2"));                               //[16]
        arrayOfLists.add(new Main.DialogListItem("DV - ICQ", "icq"));                                   //[17]
        arrayOfLists.add(new Main.DialogListItem("DV - Siren", "siren"));                               //[18]
        arrayOfLists.add(new Main.DialogListItem("DV - Old clock", "oldclock"));                        //[19]
        arrayOfLists.add(new Main.DialogListItem("DV - Cool", "chix"));                                 //[20]
        // Bell entries fill positions 21 to 41, labelled Bell, then Bell 1 to Bell 20; label and
        // key numbers match only for Bell 1 to Bell 15.
        arrayOfLists.add(new Main.DialogListItem("DV - Bell", "bell"));                                 //[21]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 1", "bell1"));                              //[22]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 2", "bell2"));                              //[23]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 3", "bell3"));                              //[24]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 4", "bell4"));                              //[25]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 5", "bell5"));                              //[26]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 6", "bell6"));                              //[27]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 7", "bell7"));                              //[28]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 8", "bell8"));                              //[29]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 9", "bell9"));                              //[30]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 10", "bell10"));                            //[31]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 11", "bell11"));                            //[32]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 12", "bell12"));                            //[33]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 13", "bell13"));                            //[34]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 14", "bell14"));                            //[35]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 15", "bell15"));                            //[36]
        // From Bell 16 to Bell 20 the keys no longer follow the bellN pattern, so the key cannot
        // be built from the label number.
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 16", "dvbell"));                            //[37]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 17", "dvdoorbell"));                        //[38]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 18", "dindong"));                           //[39]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 19", "alert35"));                           //[40]
        arrayOfLists.add(new Main.DialogListItem("DV - Bell 20", "beeps"));                             //[41]
        arrayOfLists.add(new Main.DialogListItem("DV - Guitar", "gutar"));                              //[42]
        arrayOfLists.add(new Main.DialogListItem("DV - Guitar 2", "guitar2"));                          //[43]
        arrayOfLists.add(new Main.DialogListItem("DV - Robot", "robot"));                               //[44]
        arrayOfLists.add(new Main.DialogListItem("DV - Robot 2", "robots"));                            //[45]
        arrayOfLists.add(new Main.DialogListItem("DV - Ship", "sklyanki"));                             //[46]
        // USSR labels and keys are numbered differently: USSR uses mayak, USSR 3 uses mayak2, and
        // USSR 4 to USSR 6 use ussr3 to ussr5.
        arrayOfLists.add(new Main.DialogListItem("DV - USSR", "mayak"));                                //[47]
        arrayOfLists.add(new Main.DialogListItem("DV - USSR 2", "ussr2"));                              //[48]
        arrayOfLists.add(new Main.DialogListItem("DV - USSR 3", "mayak2"));                             //[49]
        arrayOfLists.add(new Main.DialogListItem("DV - USSR 4", "ussr3"));                              //[50]
        arrayOfLists.add(new Main.DialogListItem("DV - USSR 5", "ussr4"));                              //[51]
        arrayOfLists.add(new Main.DialogListItem("DV - USSR 6", "ussr5"));                              //[52]
        // USSR 7 and USSR 8 match their keys again, ussr7 and ussr8, and no entry uses a ussr6
        // key.
        arrayOfLists.add(new Main.DialogListItem("DV - USSR 7", "ussr7"));                              //[53]
        arrayOfLists.add(new Main.DialogListItem("DV - USSR 8", "ussr8"));                              //[54]
        arrayOfLists.add(new Main.DialogListItem("DV - NEWS 1", "news1"));                              //[55]
        arrayOfLists.add(new Main.DialogListItem("DV - NEWS 2", "news2"));                              //[56]
        arrayOfLists.add(new Main.DialogListItem("DV - STATION", "vokzal"));                            //[57]
        // This last entry sits at index 58, making 59 items. Adding a sound after it keeps every
        // earlier position, while inserting one earlier shifts all later indices by one.
        arrayOfLists.add(new Main.DialogListItem("DV - OLD", "dvold"));                                 //[58]

    }

}
