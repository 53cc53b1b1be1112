/*
 * Holds every setting of one alarm or interval beep as public volatile fields, and turns them into
 * a single text line and back. The constructor fills each field with a default, partly chosen from
 * the running package name. load then overwrites the fields from a line split on DIV, and save
 * joins them in the same order, so the positions in save and the indices in load must stay in
 * step. A line shorter than the current layout still loads, and its trailing fields keep their
 * constructor defaults. compareTo orders alarms by number so that a loaded list can be sorted into
 * display order.
 */
package calbero.beep.data;

import android.media.AudioManager;
import android.util.Log;

import java.util.Arrays;

/**
 * Fields are volatile, so another thread sees each write field by field. load and save are
 * synchronized on the instance, which stops two such calls from interleaving on one alarm but does
 * not block direct field writes.
 */
public class Alarm implements Comparable<Alarm> {

    /**
     * Separator between serialized fields. split treats it as a regular expression, but none of
     * its characters is special there, so it matches literally. Text fields such as name,
     * melodyData or the hour strings are written as they are, so a line splits back into the right
     * positions only when none of them contains this sequence.
     */
    private static final String DIV = "<l>";

    /**
     * Stays -1 until a database row exists. Alarmd.Insert sets it from the new row id, and
     * Alarmd.Load replaces the value parsed from the line with the _id column.
     */
    public volatile long id = -1; // id in database

    public volatile String name; // name
    /**
     * Sort key for compareTo; save recomputes it from Alarms.Index before writing.
     */
    public volatile int number; // number in list
    public volatile boolean enabled; // is alarm enabled

    public volatile boolean alarm; // ALARM clock
    public volatile boolean begin; // play at begin interval
    public volatile int startHour; // starting hour of interval
    public volatile int startMin; // starting minute of interval
    public volatile int stopHour; // finishing hour of interval
    public volatile int stopMin; // finishing minute of interval
    public volatile int interval; // interval

    // Alarm clock
    public volatile boolean alarmDismiss;
    public volatile boolean alarmSnooze;
    public volatile int alarmRestart;
    public volatile int alarmRepeat;
    public volatile int alarmPause;

    // enabled days
    public volatile boolean dayMon;
    public volatile boolean dayTue;
    public volatile boolean dayWed;
    public volatile boolean dayThu;
    public volatile boolean dayFri;
    public volatile boolean daySat;
    public volatile boolean daySun;

    // dependencies
    public volatile boolean vibra; // use vibra
    public volatile boolean melody; // use melody
    public volatile boolean voice; // use voice notification
    public volatile boolean syncVibra;
    public volatile boolean syncVoice;
    public volatile boolean playFocus;
    public volatile boolean playSpeed;
    public volatile boolean playNotify;
    public volatile boolean notifyHide;
    public volatile boolean vibraBefore;
    public volatile boolean focusBefore;
    public volatile boolean melodyBefore;

    // vibra config
    public volatile int vibraDuration;
    public volatile int vibraNumber;
    public volatile int vibraPause;
    public volatile boolean vibraHours;

    // melody config
    public volatile int melodyNumber;
    public volatile int melodyPause;
    public volatile boolean melodyHours;
    public volatile String melodyName;
    public volatile String melodyData;
    public volatile String androidName;

    // voice config
    public volatile String voiceName;
    public volatile String voiceData;
    public volatile boolean voiceHour;
    public volatile boolean voiceMin;
    public volatile boolean voiceAmPm;
    public volatile boolean sayName;
    public volatile boolean voiceNow;
    public volatile boolean voiceExactly;
    public volatile boolean voiceExBefore;
    public volatile boolean voiceExAfter;
    public volatile int voicePause;

    // volume config
    public volatile boolean volumeSystem;
    public volatile int volumeChannel;
    public volatile int volumeLevel;
    public volatile boolean volumeRange;
    public volatile int volumeStartHour;
    public volatile int volumeStartMin;
    public volatile int volumeStopHour;
    public volatile int volumeStopMin;

    // ignore settings
    public volatile boolean ignoreSilent;
    public volatile boolean ignoreMedia;
    public volatile boolean ignorePhoneCall;

    // per-hour values
    public volatile String hour0;
    public volatile String hour1;
    public volatile String hour2;
    public volatile String hour3;
    public volatile String hour4;
    public volatile String hour5;
    public volatile String hour6;
    public volatile String hour7;
    public volatile String hour8;
    public volatile String hour9;
    public volatile String hour10;
    public volatile String hour11;
    public volatile String hour12;
    public volatile String hour13;
    public volatile String hour14;
    public volatile String hour15;
    public volatile String hour16;
    public volatile String hour17;
    public volatile String hour18;
    public volatile String hour19;
    public volatile String hour20;
    public volatile String hour21;
    public volatile String hour22;
    public volatile String hour23;

    /**
     * Not part of the line written by save, so an Alarm created by Alarmd.Load always starts with
     * false here.
     */
    public volatile boolean changed;

    public Alarm() {

        name = "";
        number = 0;

        enabled = true;

        alarm = false;
        begin = true;
        startHour = 8;
        startMin = 0;
        stopHour = 20;
        stopMin = 0;
        interval = 60;

        alarmDismiss = true;
        alarmSnooze = true;
        alarmRestart = 2;
        alarmRepeat = 4;
        alarmPause = 6;

        dayMon = dayTue = dayWed = dayThu = dayFri = daySat = daySun = true;

        vibra = false;
        melody = true;
        voice = true;
        syncVibra = false;
        syncVoice = false;
        playFocus = false;
        playSpeed = false;
        playNotify = false;
        notifyHide = false;
        vibraBefore = true;
        focusBefore = true;
        melodyBefore = true;

        vibraDuration = 100;
        vibraNumber = 3;
        vibraPause = 300;
        vibraHours = false;
        melodyNumber = 1;
        melodyPause = 300;
        melodyHours = false;
        melodyName = "DV - Melody";
        melodyData = "start";
        androidName = "";

        voiceName = "";
        voiceData = "none";
        voiceHour = true;
        voiceMin = true;
        voiceAmPm = false;
        sayName = false;
        voiceNow = false;
        voiceExactly = false;
        voiceExBefore = false;
        voiceExAfter = false;
        voicePause = 300;

        volumeSystem = true;
        // The stream is kept as the plain AudioManager constant, so it round-trips through save
        // and load as an int.
        volumeChannel = AudioManager.STREAM_ALARM;
        volumeLevel = 1;
        volumeRange = false;
        volumeStartHour = 12;
        volumeStartMin = 0;
        volumeStopHour = 13;
        volumeStopMin = 0;

        ignoreSilent = false;
        ignoreMedia = true;
        ignorePhoneCall = false;

        hour0 = "";
        hour1 = "";
        hour2 = "";
        hour3 = "";
        hour4 = "";
        hour5 = "";
        hour6 = "";
        hour7 = "";
        hour8 = "";
        hour9 = "";
        hour10 = "";
        hour11 = "";
        hour12 = "";
        hour13 = "";
        hour14 = "";
        hour15 = "";
        hour16 = "";
        hour17 = "";
        hour18 = "";
        hour19 = "";
        hour20 = "";
        hour21 = "";
        hour22 = "";
        hour23 = "";

        changed = false;

        // per-flavour default voice name
        String pkg = App.This.getPackageName();
        String defaultVoice = "";
        if (pkg.startsWith("com.dv.beep")) {
            defaultVoice = "English";
        } else if (pkg.startsWith("calbero.beep") || App.Version().contains("b")) {
            defaultVoice = "Русский";
        }
        voiceName = defaultVoice;
        voiceAmPm = false;
        // Only the exact package calbero.beep.alarm starts new alarms in alarm-clock mode; every
        // other package keeps the false set above.
        if (App.This.getPackageName().equals("calbero.beep.alarm")) {
            alarm = true;
        }

    }

    /**
     * Compare numbers for sorting
     *
     * @param another  another alarm to compare with
     * @return         result of compare
     */
    @Override
    public int compareTo(Alarm another) {
        // Sorts ascending by number, and equal numbers return 0. Because Collections.sort is
        // stable, alarms with equal numbers keep their previous relative order.
        return Integer.compare(this.number, another.number);
    }

    /**
     * Overwrites this alarm from a line produced by save and returns this for chaining. A
     * non-numeric value in an integer position throws NumberFormatException. A line with fewer
     * than 82 fields throws ArrayIndexOutOfBoundsException before the optional fields are reached.
     * Either way the fields assigned so far stay changed, and Alarmd.Load catches the exception
     * and skips that row.
     */
    public synchronized Alarm load(String source) {

        // Example: "5<l>Work<l>2<l>true…" splits into ["5","Work","2","true",…], so arr[0] is the
        // id, arr[1] the name and arr[2] the number.
        String[] arr = source.split(DIV);

        // Integer.parseInt limits the id read back to the int range; Alarmd.Load overwrites it
        // with the long _id column anyway.
        id = Integer.parseInt(arr[0]);

        name = arr[1];
        number = Integer.parseInt(arr[2]);

        // Boolean.parseBoolean never throws: any text other than "true", ignoring case, reads as
        // false.
        enabled = Boolean.parseBoolean(arr[3]);

        alarm = Boolean.parseBoolean(arr[4]);
        begin = Boolean.parseBoolean(arr[5]);
        startHour = Integer.parseInt(arr[6]);
        startMin = Integer.parseInt(arr[7]);
        stopHour = Integer.parseInt(arr[8]);
        stopMin = Integer.parseInt(arr[9]);
        interval = Integer.parseInt(arr[10]);

        alarmDismiss = Boolean.parseBoolean(arr[11]);
        alarmSnooze = Boolean.parseBoolean(arr[12]);
        alarmRestart = Integer.parseInt(arr[13]);
        alarmRepeat = Integer.parseInt(arr[14]);
        alarmPause = Integer.parseInt(arr[15]);

        dayMon = Boolean.parseBoolean(arr[16]);
        dayTue = Boolean.parseBoolean(arr[17]);
        dayWed = Boolean.parseBoolean(arr[18]);
        dayThu = Boolean.parseBoolean(arr[19]);
        dayFri = Boolean.parseBoolean(arr[20]);
        daySat = Boolean.parseBoolean(arr[21]);
        daySun = Boolean.parseBoolean(arr[22]);

        vibra = Boolean.parseBoolean(arr[23]);
        melody = Boolean.parseBoolean(arr[24]);
        voice = Boolean.parseBoolean(arr[25]);

        // Only vibraBefore and melodyBefore sit here; focusBefore is read from index 89 among the
        // optional fields.
        vibraBefore = Boolean.parseBoolean(arr[26]);
        melodyBefore = Boolean.parseBoolean(arr[27]);

        vibraDuration = Integer.parseInt(arr[28]);
        vibraNumber = Integer.parseInt(arr[29]);
        vibraPause = Integer.parseInt(arr[30]);
        vibraHours = Boolean.parseBoolean(arr[31]);
        melodyNumber = Integer.parseInt(arr[32]);
        melodyPause = Integer.parseInt(arr[33]);
        melodyHours = Boolean.parseBoolean(arr[34]);
        melodyName = arr[35];
        melodyData = arr[36];
        androidName = arr[37];

        voiceName = arr[38];
        voiceData = arr[39];
        voiceHour = Boolean.parseBoolean(arr[40]);
        voiceMin = Boolean.parseBoolean(arr[41]);
        voiceAmPm = Boolean.parseBoolean(arr[42]);
        voiceNow = Boolean.parseBoolean(arr[43]);
        voiceExactly = Boolean.parseBoolean(arr[44]);
        voiceExBefore = Boolean.parseBoolean(arr[45]);
        voiceExAfter = Boolean.parseBoolean(arr[46]);
        voicePause = Integer.parseInt(arr[47]);

        volumeSystem = Boolean.parseBoolean(arr[48]);
        volumeChannel = Integer.parseInt(arr[49]);
        volumeLevel = Integer.parseInt(arr[50]);
        volumeRange = Boolean.parseBoolean(arr[51]);
        volumeStartHour = Integer.parseInt(arr[52]);
        volumeStartMin = Integer.parseInt(arr[53]);
        volumeStopHour = Integer.parseInt(arr[54]);
        volumeStopMin = Integer.parseInt(arr[55]);

        // Positions 56 to 79 hold hour0 to hour23 in order, copied as raw strings without parsing.
        hour0 = arr[56];
        hour1 = arr[57];
        hour2 = arr[58];
        hour3 = arr[59];
        hour4 = arr[60];
        hour5 = arr[61];
        hour6 = arr[62];
        hour7 = arr[63];
        hour8 = arr[64];
        hour9 = arr[65];
        hour10 = arr[66];
        hour11 = arr[67];
        hour12 = arr[68];
        hour13 = arr[69];
        hour14 = arr[70];
        hour15 = arr[71];
        hour16 = arr[72];
        hour17 = arr[73];
        hour18 = arr[74];
        hour19 = arr[75];
        hour20 = arr[76];
        hour21 = arr[77];
        hour22 = arr[78];
        hour23 = arr[79];

        ignoreSilent = Boolean.parseBoolean(arr[80]);
        ignoreMedia = Boolean.parseBoolean(arr[81]);

        // for compatibility with old DB
        try {
            syncVibra = Boolean.parseBoolean(arr[82]);
        } catch (Exception ignored) {
        }
        try {
            syncVoice = Boolean.parseBoolean(arr[83]);
        } catch (Exception ignored) {
        }
        try {
            playFocus = Boolean.parseBoolean(arr[84]);
        } catch (Exception ignored) {
        }
        try {
            playSpeed = Boolean.parseBoolean(arr[85]);
        } catch (Exception ignored) {
        }
        try {
            ignorePhoneCall = Boolean.parseBoolean(arr[86]);
        } catch (Exception ignored) {
        }

        try {
            playNotify = Boolean.parseBoolean(arr[87]);
        } catch (Exception ignored) {
        }
        try {
            notifyHide = Boolean.parseBoolean(arr[88]);
        } catch (Exception ignored) {
        }
        try {
            focusBefore = Boolean.parseBoolean(arr[89]);
        } catch (Exception ignored) {
        }
        try {
            sayName = Boolean.parseBoolean(arr[90]);
        } catch (Exception ignored) {
        }

        // Logs the whole split line, including names and melody paths, on every load.
        Log.i("---", "load: " + Arrays.toString(arr));

        return this;
    }

    /**
     * Builds the line that load reads: 91 fields, indices 0 to 90, joined by DIV in exactly the
     * order load indexes them. number is first replaced by Alarms.Index(this), so the stored value
     * follows what Alarms reports. Booleans print as true or false and ints in decimal, which
     * matches the parsers in load. A null text field prints as "null" and loads back as that text.
     */
    public synchronized String save() {

        number = Alarms.Index(this);

        // New fields must go after sayName and be read in load at the matching index inside their
        // own try, so that shorter stored lines still load.
        return id + DIV + name + DIV + number + DIV + enabled + DIV + alarm + DIV + begin + DIV + startHour +
                DIV + startMin + DIV + stopHour + DIV + stopMin + DIV + interval + DIV + alarmDismiss + DIV +
                alarmSnooze + DIV + alarmRestart + DIV + alarmRepeat + DIV + alarmPause + DIV + dayMon + DIV + dayTue + DIV +
                dayWed + DIV + dayThu + DIV + dayFri + DIV + daySat + DIV + daySun + DIV + vibra + DIV +
                melody + DIV + voice + DIV + vibraBefore + DIV + melodyBefore + DIV + vibraDuration + DIV + vibraNumber + DIV +
                vibraPause + DIV + vibraHours + DIV + melodyNumber + DIV + melodyPause + DIV + melodyHours + DIV +
                melodyName + DIV + melodyData + DIV + androidName + DIV + voiceName + DIV + voiceData + DIV + voiceHour + DIV + voiceMin + DIV +
                voiceAmPm + DIV + voiceNow + DIV + voiceExactly + DIV + voiceExBefore + DIV + voiceExAfter + DIV + voicePause + DIV + volumeSystem + DIV +
                volumeChannel + DIV + volumeLevel + DIV + volumeRange + DIV + volumeStartHour + DIV + volumeStartMin + DIV + volumeStopHour + DIV + volumeStopMin + DIV +
                hour0 + DIV + hour1 + DIV + hour2 + DIV + hour3 + DIV + hour4 + DIV + hour5 + DIV + hour6 + DIV + hour7 + DIV + hour8 + DIV + hour9 + DIV + hour10 + DIV +
                hour11 + DIV + hour12 + DIV + hour13 + DIV + hour14 + DIV + hour15 + DIV + hour16 + DIV + hour17 + DIV + hour18 + DIV + hour19 + DIV + hour20 + DIV +
                hour21 + DIV + hour22 + DIV + hour23 + DIV +
                ignoreSilent + DIV + ignoreMedia + DIV + syncVibra + DIV + syncVoice + DIV + playFocus + DIV + playSpeed + DIV + ignorePhoneCall + DIV + playNotify + DIV + notifyHide + DIV + focusBefore + DIV + sayName;

    }

}
