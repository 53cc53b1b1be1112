package calbero.beep.data;

import java.util.ArrayList;

/**
 * The in-memory alarm list, in display order. Methods that call Loop or Alarmd work on a snapshot
 * and do not hold the list lock meanwhile: Alarm.save() locks the alarm and then the list, and
 * Alarmd locks itself and then the list.
 */
public class Alarms {

    private static final ArrayList<Alarm> List = new ArrayList<>();

    synchronized static public Alarm Get(int pos) {
        return List.get(pos);
    }

    synchronized static public int Size() {
        return List.size();
    }

    synchronized static public void Insert(Alarm alm) {
        List.add(alm);
    }

    synchronized static public void Insert(ArrayList<Alarm> alarms) {
        List.addAll(alarms);
    }

    synchronized static public void Clear() {
        List.clear();
    }

    synchronized static public ArrayList<Alarm> Copy() {
        return new ArrayList<>(List);
    }

    synchronized static public Alarm First() {
        return List.isEmpty() ? null : List.get(0);
    }

    // Alarms with this name
    synchronized static public ArrayList<Alarm> Index(String name) {
        ArrayList<Alarm> result = new ArrayList<>();
        for (Alarm a : List) {
            // Every alarm with this name is returned, in list order.
            if (a.name.equals(name)) result.add(a);
        }
        return result;
    }

    // Position of the alarm itself, else of the one with its id, else -1. Must not call save().
    synchronized static public int Index(Alarm alm) {
        int pos = List.indexOf(alm);
        // An unsaved alarm (id -1) is found only by identity.
        if (pos != -1 || alm.id == -1) return pos;
        for (int i = 0; i < List.size(); i++) {
            if (List.get(i).id == alm.id) return i;
        }
        return -1;
    }

    /**
     * Not synchronized: Loop.Repeat calls save(), which locks the alarm and then the list, so
     * holding the list lock here would reverse that order.
     */
    static public void Enable(ArrayList<Alarm> alarms) {
        for (Alarm a : alarms) {
            a.enabled = true;
            Loop.Repeat(a);
        }
    }

    static public void Disable(ArrayList<Alarm> alarms) {
        for (Alarm a : alarms) {
            a.enabled = false;
            Loop.Repeat(a);
        }
    }

    // Removes the alarm with the same id (the editor works on a copy).
    synchronized static public void Remove(Alarm alm) {
        for (int i = 0; i < List.size(); i++) {
            // Matches by identity or by id; only the first match is removed.
            if (List.get(i) == alm || List.get(i).id == alm.id) {
                List.remove(i);
                return;
            }
        }
    }

    synchronized static public void Remove(ArrayList<Alarm> alarms) {
        // Calling Remove re-enters the same class monitor, which Java allows.
        for (Alarm a : alarms) Remove(a);
    }

    // Moves the selected alarms one slot up, keeping their order; stops at the top.
    static public void MoveUp(ArrayList<Alarm> alarms) {
        synchronized (Alarms.class) {
            // Example: [A,B,C,D] with {B,D} selected becomes [B,A,D,C]. With {A,B} selected
            // nothing moves, because B's upper neighbour is also selected.
            for (int i = 1; i < List.size(); i++) {
                Alarm a = List.get(i);
                if (alarms.contains(a) && !alarms.contains(List.get(i - 1))) {
                    List.set(i, List.get(i - 1));
                    List.set(i - 1, a);
                }
            }
        }
        // Saved after the lock is released, because Alarmd locks itself and then the list.
        Alarmd.Save();
    }

    // Moves the selected alarms one slot down, keeping their order; stops at the bottom.
    static public void MoveDown(ArrayList<Alarm> alarms) {
        synchronized (Alarms.class) {
            // Walks from the bottom so that an alarm just moved down is not passed again. Example:
            // [A,B,C,D] with {A,C} selected becomes [B,A,D,C].
            for (int i = List.size() - 2; i >= 0; i--) {
                Alarm a = List.get(i);
                if (alarms.contains(a) && !alarms.contains(List.get(i + 1))) {
                    List.set(i, List.get(i + 1));
                    List.set(i + 1, a);
                }
            }
        }
        Alarmd.Save();
    }

    // Puts alm in place of the alarm with the same id.
    synchronized static public void Update(Alarm alm) {
        for (int i = 0; i < List.size(); i++) {
            // If no alarm has this id, the list is left unchanged and alm is not added.
            if (List.get(i).id == alm.id) {
                List.set(i, alm);
                return;
            }
        }
    }

    // Reschedules every alarm.
    static public void Repeat() {
        // Iterates a copy so Loop.Repeat runs without holding the list lock.
        for (Alarm a : Copy()) Loop.Repeat(a);
    }

}
