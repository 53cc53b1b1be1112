/*
 * Builds the list of voice choices for a dialog and appends it to the adapter's list in one pass.
 * init fills three local groups of entries, each built from a display label and a short id string.
 * It then adds a fixed TTS entry and a Russian entry, followed by the groups in an order chosen by
 * the app's language resource. The Russian and English entries can carry the id "none", depending
 * on the package name and the version string read through App. The only outside state written is
 * adapter.list; package, version and language are only read.
 */
package calbero.beep.helper;

import calbero.beep.Main;
import calbero.beep.R;
import calbero.beep.data.App;

import java.util.ArrayList;

/**
 * Has no fields; all the work is done by the static init, so no instance is needed to use it.
 */
public class VoiceHelper {

    /**
     * Appends to adapter.list without clearing it first, so calling init twice on the same adapter
     * leaves every entry in the list twice. One call adds 152 entries: 94 in the Russian group, 14
     * in the regional group and 41 in the third group, plus the TTS, Russian and English entries.
     * The groups are locals rebuilt on each call, so their contents and order come only from the
     * add calls below.
     */
    public static void init(Main.Dialog.ListAdapter adapter) {

        // The order of these add calls is the order in which the entries appear inside this group.
        // Inserting a line here shifts the positions of every later entry in the dialog.
        ArrayList<Main.DialogListItem> RU = new ArrayList<Main.DialogListItem>();
        RU.add( new Main.DialogListItem( "Алёна",               "rua"));
        RU.add( new Main.DialogListItem( "Алёна2",              "ruapro"));
        RU.add( new Main.DialogListItem( "Алиса",               "rualisa"));
        RU.add( new Main.DialogListItem( "Алиса Yandex",        "rualisa2"));
        RU.add( new Main.DialogListItem( "Александр",           "rualexandr"));
        RU.add( new Main.DialogListItem( "Алексей",             "rualex"));
        RU.add( new Main.DialogListItem( "Анастасия",           "ruanastasia"));
        RU.add( new Main.DialogListItem( "Ангелина",            "ruangel"));
        RU.add( new Main.DialogListItem( "Анна",                "ruanna"));
        RU.add( new Main.DialogListItem( "Антон",               "ruanton"));
        RU.add( new Main.DialogListItem( "Анюта",               "ruanuta"));
        RU.add( new Main.DialogListItem( "Борис",               "ruboris"));
        RU.add( new Main.DialogListItem( "Буратино",            "ruburatino"));
        RU.add( new Main.DialogListItem( "Валера",              "ruvalera"));
        RU.add( new Main.DialogListItem( "Валюха",              "ruvaluha"));
        RU.add( new Main.DialogListItem( "Вера",                "ruv"));
        RU.add( new Main.DialogListItem( "Вероника",            "ruveronika"));
        RU.add( new Main.DialogListItem( "Вероника (веселый)",  "ruveronikahumor"));
        RU.add( new Main.DialogListItem( "Вероника (грустный)", "ruveronikasad"));
        RU.add( new Main.DialogListItem( "Вероника (флирт)",    "ruveronikasexy"));
        RU.add( new Main.DialogListItem( "Виктор",              "ruviktor"));
        RU.add( new Main.DialogListItem( "Вика",                "ruvika"));
        RU.add( new Main.DialogListItem( "Виктория",            "ruvictoria"));
        RU.add( new Main.DialogListItem( "Владимир",            "ruvladimir"));
        RU.add( new Main.DialogListItem( "Галина",              "rugalina"));
        RU.add( new Main.DialogListItem( "ДартВейдер",          "rudartweider"));
        RU.add( new Main.DialogListItem( "Дарья",               "rudaria"));
        RU.add( new Main.DialogListItem( "Диктор (мужской)",    "rudictor"));
        RU.add( new Main.DialogListItem( "Даша",                "rudasha"));
        RU.add( new Main.DialogListItem( "Даша 2",              "rudasha2"));
        RU.add( new Main.DialogListItem( "Диана",               "rudiana"));
        RU.add( new Main.DialogListItem( "Дигало Николай",      "digalonik"));
        RU.add( new Main.DialogListItem( "Джейн",               "rujane"));
        RU.add( new Main.DialogListItem( "Дмитрий",             "rudimon"));
        RU.add( new Main.DialogListItem( "Дорофеев",            "rudorofeev"));
        RU.add( new Main.DialogListItem( "Дорофеев (деловой)",  "rudorofeevbiseness"));
        RU.add( new Main.DialogListItem( "Дорофеев (веселый)",  "rudorofeevcomedy"));
        RU.add( new Main.DialogListItem( "Дорофеев (драматичный)","rudorofeevdrama"));
        RU.add( new Main.DialogListItem( "Дорофеев (трагичный)","rudorofeevtragic"));
        RU.add( new Main.DialogListItem( "Евгений",             "ruevgeniy"));
        RU.add( new Main.DialogListItem( "Ермил",               "ruermil"));
        RU.add( new Main.DialogListItem( "Захар",               "ruzahar"));
        RU.add( new Main.DialogListItem( "Иван",                "ruivan"));
        RU.add( new Main.DialogListItem( "Иваныч",              "ruivanuch"));
        RU.add( new Main.DialogListItem( "Ирина",               "ruir"));
        RU.add( new Main.DialogListItem( "Иринка",              "ruirinka"));
        RU.add( new Main.DialogListItem( "Катя",                "rukat"));
        RU.add( new Main.DialogListItem( "Константин",          "rukonstantin"));
        RU.add( new Main.DialogListItem( "Кристина",            "ruk"));
        RU.add( new Main.DialogListItem( "Левитан",             "rulevitan"));
        RU.add( new Main.DialogListItem( "Левитан (раздраженный)", "rulevitan2"));
        RU.add( new Main.DialogListItem( "Ленка",               "rulenka"));
        RU.add( new Main.DialogListItem( "Лера",                "rulera"));
        RU.add( new Main.DialogListItem( "Максим",              "rumaksim"));
        RU.add( new Main.DialogListItem( "Макс (детский)",      "rumax"));
        RU.add( new Main.DialogListItem( "Макс (взрослый)",     "rumaxx"));
        RU.add( new Main.DialogListItem( "Марина",              "rum"));
        RU.add( new Main.DialogListItem( "Марина (шепот)",      "rumarina"));
        RU.add( new Main.DialogListItem( "Мария",               "rumaria"));
        RU.add( new Main.DialogListItem( "Маша",                "rumasha"));
        RU.add( new Main.DialogListItem( "Матильда",            "rumatilda"));
        RU.add( new Main.DialogListItem( "МикельАнжелло",       "rumikelangello"));
        RU.add( new Main.DialogListItem( "Михаил",              "rumihail"));
        RU.add( new Main.DialogListItem( "Мужской (Жириновский)","rumy"));
        RU.add( new Main.DialogListItem( "Настя",               "runast"));
        RU.add( new Main.DialogListItem( "Наталья",             "run"));
        RU.add( new Main.DialogListItem( "Ника",                "runik"));
        RU.add( new Main.DialogListItem( "Никита",              "runikita"));
        RU.add( new Main.DialogListItem( "Николай",             "rumnik"));
        RU.add( new Main.DialogListItem( "Оксана",              "ruoksana"));
        RU.add( new Main.DialogListItem( "Олег",                "ruoleg"));
        RU.add( new Main.DialogListItem( "Ольга",               "ruo"));
        RU.add( new Main.DialogListItem( "Оленька",             "ruolenka"));
        RU.add( new Main.DialogListItem( "Петр",                "rupetr"));
        RU.add( new Main.DialogListItem( "Путин",               "ruputin"));
        RU.add( new Main.DialogListItem( "Раиса",               "ruraisa"));
        RU.add( new Main.DialogListItem( "Рита",                "rurita"));
        RU.add( new Main.DialogListItem( "Робот",               "rurob"));
        RU.add( new Main.DialogListItem( "Робот (быстрый)",     "rurob2"));
        RU.add( new Main.DialogListItem( "Робот (Коля)",        "rurobotkolya"));
        RU.add( new Main.DialogListItem( "Робот (Маша)",        "rurobotmasha"));
        RU.add( new Main.DialogListItem( "Самсунг (женский)",   "rusamsung"));
        RU.add( new Main.DialogListItem( "Сергей",              "ruserg"));
        RU.add( new Main.DialogListItem( "Света",               "rusveta"));
        RU.add( new Main.DialogListItem( "Славик",              "ruslavik"));
        RU.add( new Main.DialogListItem( "Смешной (мужской)",   "ruhumor"));
        RU.add( new Main.DialogListItem( "Татьяна",             "rut"));
        RU.add( new Main.DialogListItem( "Ужастик",             "ruhorror"));
        RU.add( new Main.DialogListItem( "Филипп",              "rufilip"));
        RU.add( new Main.DialogListItem( "Экскортница",         "rusexy"));
        RU.add( new Main.DialogListItem( "Яна",                 "ruyana"));
        RU.add( new Main.DialogListItem( "Юля (детский)",       "rujul"));
        RU.add( new Main.DialogListItem( "Юлия",                "rujulia"));
        RU.add( new Main.DialogListItem( "Юрий",                "rujuri"));

        // Regional-language voices. This group follows the Russian group when the UI is Russian,
        // and comes after the third group otherwise.
        ArrayList<Main.DialogListItem> UA_BY_KZ = new ArrayList<Main.DialogListItem>();
        UA_BY_KZ.add( new Main.DialogListItem( "Украинский",    "ua") );
        UA_BY_KZ.add( new Main.DialogListItem( "Украинский Google",    "ua2") );
        UA_BY_KZ.add( new Main.DialogListItem( "Украинский Владимир",  "ua3") );
        UA_BY_KZ.add( new Main.DialogListItem( "Украинский Остап",     "ua4") );
        UA_BY_KZ.add( new Main.DialogListItem( "Украинский Полина",    "ua5") );
        UA_BY_KZ.add( new Main.DialogListItem( "Украинский Робот",     "ua6") );
        UA_BY_KZ.add( new Main.DialogListItem( "Украинский Мужской",   "ua7") );
        UA_BY_KZ.add( new Main.DialogListItem( "Белорусский", "by") );
        UA_BY_KZ.add( new Main.DialogListItem( "Белорусский Галина",   "bygalina") );
        UA_BY_KZ.add( new Main.DialogListItem( "Белорусский Славик",   "byslavik") );
        UA_BY_KZ.add( new Main.DialogListItem( "Татарский",        "tt") );
        UA_BY_KZ.add( new Main.DialogListItem( "Таджикский",       "tjmale") );
        UA_BY_KZ.add( new Main.DialogListItem( "Казахский",        "kz") );
        UA_BY_KZ.add( new Main.DialogListItem( "Казахский Меирбек","kz2") );

        // Voices in further languages. In both branches below this group comes directly after the
        // English entry, so the two always stay adjacent.
        ArrayList<Main.DialogListItem> other = new ArrayList<Main.DialogListItem>();
        other.add( new Main.DialogListItem( "English 24hrs (male)",      "enuk") );
        other.add( new Main.DialogListItem( "English 24hrs (female)",    "en2female") );
        other.add( new Main.DialogListItem( "English UK (female)",        "enbr") );
        other.add( new Main.DialogListItem( "Deutsch",  "de") );
        other.add( new Main.DialogListItem( "Deutsch Lea",  "delea") );
        other.add( new Main.DialogListItem( "Espanol",  "es") );
        other.add( new Main.DialogListItem( "Espanol (male)",  "esmale") );
        other.add( new Main.DialogListItem( "Polszczyzna",  "enpl") );
        other.add( new Main.DialogListItem( "Čeština",  "cz") );
        other.add( new Main.DialogListItem( "Magyar",  "magyar") );
        other.add( new Main.DialogListItem( "Magyar Male",  "maguarmale") );
        other.add( new Main.DialogListItem( "Magyar Female",  "maguarfemale") );
        other.add( new Main.DialogListItem( "Latviešu",  "lat") );
        other.add( new Main.DialogListItem( "Filipino",  "ph") );
        other.add( new Main.DialogListItem( "Arabic",  "arabic") );
        other.add( new Main.DialogListItem( "Arabic (male)",  "arabics") );
        other.add( new Main.DialogListItem( "Bulgarian",  "bulg") );
        other.add( new Main.DialogListItem( "Brazilian",  "enbrasil") );
        other.add( new Main.DialogListItem( "Persian",  "persian") );
        other.add( new Main.DialogListItem( "Kannada (India)",  "kannada") );
        other.add( new Main.DialogListItem( "Hindi (India)",  "hindi") );
        other.add( new Main.DialogListItem( "Marathi (India)",  "marathi") );
        other.add( new Main.DialogListItem( "Turkish (male)",  "trmale") );
        other.add( new Main.DialogListItem( "Turkish (female)",  "trfemale") );
        other.add( new Main.DialogListItem( "Turkish2 (male)",  "trmale2") );
        other.add( new Main.DialogListItem( "Turkish2 (female)",  "trfemale2") );
        other.add( new Main.DialogListItem( "Indonesian (female)",  "indo") );
        other.add( new Main.DialogListItem( "Indonesian2 (female)",  "indo3") );
        other.add( new Main.DialogListItem( "Indonesian3 (male)",  "indo2") );
        other.add( new Main.DialogListItem( "Indonesian4 (male)",  "indo4") );
        other.add( new Main.DialogListItem( "Indonesian5 (male)",  "indo5") );
        other.add( new Main.DialogListItem( "Indonesian6 (female)",  "indo6") );
        other.add( new Main.DialogListItem( "Indonesian7 (female)",  "indo7") );
        other.add( new Main.DialogListItem( "Indonesian8 (female)",  "indo8") );
        other.add( new Main.DialogListItem( "Indonesian9 (female)",  "indo9") );
        other.add( new Main.DialogListItem( "Indonesian10 (female)",  "indo10") );
        other.add( new Main.DialogListItem( "Indonesian11 (female)",  "indo11") );
        other.add( new Main.DialogListItem( "Indonesian12 (female)",  "indo12") );
        other.add( new Main.DialogListItem( "Italian",  "italian") );
        other.add( new Main.DialogListItem( "Slovak (female)",  "slovak") );
        // This label is written as Unicode escapes rather than literal text. Its id starts with
        // the same prefix as the Russian ids, but because it sits in this group it is listed with
        // the other languages.
        other.add( new Main.DialogListItem( "\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea",  "ruhw") );




        //Пакет приложения
        String pkgname = App.This.getPackageName();
        // Any package name starting with "calbero.beep", or any version string containing "b",
        // counts as pro. Note that the package of this class itself starts with that prefix, so
        // the package test alone decides it whenever the app id matches.
        boolean isPro = ( pkgname.startsWith("calbero.beep") || App.Version().contains("b") );

        // Fixed first entry. Its id has the form of a package name, unlike the short codes used by
        // every other entry in this file.
        Main.DialogListItem tts = new Main.DialogListItem( "TTS", "com.google.android.tts");
        // Given the prefix test above, any package starting with calbero.beep gets the id "none"
        // here. Only a package outside that prefix whose version string has no "b" gets "ru".
        // Example: package calbero.beep.x gives isPro true and the id "none".
        Main.DialogListItem ru = new Main.DialogListItem( "Русский", (isPro ? "none" : "ru") );
        // Decided by the package name alone, independent of isPro: a package starting with
        // com.dv.beep gets "none", and any other package gets "en". Such a package fails the
        // calbero.beep prefix test, so its Russian entry then depends only on the version string.
        Main.DialogListItem en = new Main.DialogListItem( "English (female)", ( pkgname.startsWith("com.dv.beep") ?"none":"en") );

        // These two are added before the language branch, so they hold the first two appended
        // positions, indices 0 and 1, for every UI language.
        adapter.list.add(tts);
        adapter.list.add(ru);

        // compareTo returning 0 means an exact, case-sensitive match, the same result equals would
        // give. Any other value of the language resource takes the else branch.
        if(App.String(R.string.language).compareTo("Русский")==0) {
            // Russian UI: the Russian voices come right after the two fixed entries, then the
            // regional group, then English and the third group. Counting from the start of the
            // appended block, the Russian group takes indices 2 to 95, the regional group 96 to
            // 109, English 110, and the third group 111 to 151.
            adapter.list.addAll(RU);
            adapter.list.addAll(UA_BY_KZ);
            adapter.list.add(en);
            adapter.list.addAll(other);
        } else {
            // Any other UI reverses the group order, putting English and the third group first.
            // Counting from the start of the appended block, English sits at index 2, the third
            // group at 3 to 43, the regional group at 44 to 57 and the Russian group at 58 to 151.
            adapter.list.add(en);
            adapter.list.addAll(other);
            adapter.list.addAll(UA_BY_KZ);
            adapter.list.addAll(RU);
        }
    }
}
