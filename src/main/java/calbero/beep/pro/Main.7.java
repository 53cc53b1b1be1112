/*
 * Builds the activity's list dialogs. Dialog shows a prepared root view in a non-cancelable
 * AlertDialog. Its ListAdapter fills rows from DialogListItem entries as radio buttons or check
 * boxes, with optional icon buttons. DialogListItem serves both as the data item and as the
 * recycled row's view holder. Checks and clicks update the list data or go to caller-supplied
 * listeners, and icon buttons copy settings from the edited alarm into a temporary Alarm that Play
 * sounds as a sample.
 */
package calbero.beep.pro;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import calbero.beep.pro.data.Alarm;
import calbero.beep.pro.data.Play;
import java.util.ArrayList;
import java.util.Objects;

public class Main extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Owner used as the context for building the dialog.
     */
    private AppCompatActivity mActivity;
    /**
     * The dialog currently shown, or null when show failed.
     */
    private AlertDialog mOpenDialog;
    /**
     * mAccent tints the row icons; mRegular is the text color of each row name.
     */
    private int mAccent, mRegular;
    /**
     * The alarm being edited; samples copy its voice, pause and volume settings but never write
     * back to it.
     */
    private Alarm Alarm;

    //Dialog with a list of items
    public class Dialog {

        private final View mRoot;
        private final int id;

        //Show the dialog with our root view
        public void show() {
            try {
                // The content view is set only after show, because AlertDialog installs its own
                // layout when it is first shown and would replace a view set earlier.
                mOpenDialog = new AlertDialog.Builder(mActivity).create();
                mOpenDialog.setCancelable(false);
                mOpenDialog.show();
                mOpenDialog.setContentView(mRoot);
                // App.Theme() true picks the dark background; getWindow is wrapped so a null
                // window fails here and lands in the catch.
                Objects.requireNonNull(mOpenDialog.getWindow()).setBackgroundDrawableResource(
                        App.Theme() ? R.drawable.dialog_dark : R.drawable.abc_popup_background_mtrl_mult);
            } catch (Throwable e) {
                // Any failure leaves no dialog recorded, so later code sees null rather than a
                // half-built dialog.
                mOpenDialog = null;
            }
        }

        //Adapter for list of dialog
        public class ListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
            /**
             * False while bindView programmatically sets check state, so onCheckedChanged ignores
             * those calls and only user changes are handled.
             */
            private boolean mChanged;

            public ArrayList<DialogListItem> list = new ArrayList<>();
            /**
             * Must be true for any item whose stat is not 0, since the icon button fields are
             * looked up only in that case.
             */
            public boolean icon = false;    //show additional buttons
            public boolean single = true;   //single or multi select
            public CompoundButton.OnCheckedChangeListener onChange;
            public View.OnClickListener onClick;
            public Play play;

            //Bind view in list
            public void bindView(DialogListItem item, int pos) {
                // Every exit from binding must reset this to true at the end, otherwise real user
                // checks would be dropped.
                mChanged = false;
                DialogListItem listItem = list.get(pos);                  //Take next item from data
                if (single) {
                    // The tag carries the list position back to onCheckedChanged and onClick;
                    // enabled is applied only in single-select mode.
                    item.radio.setTag(pos);
                    item.radio.setChecked(listItem.checked);
                    item.radio.setContentDescription(listItem.name);
                    item.radio.setEnabled(listItem.enabled);
                } else {
                    item.check.setTag(pos);
                    item.check.setChecked(listItem.checked);
                    item.check.setContentDescription(listItem.name);
                }
                //Display additional buttons depending on item state
                if (listItem.stat != 0) {
                    // With stat 0 no icon button is touched at all, so the row keeps whatever icon
                    // state the layout has.
                    item.butt.setTag(pos);                                 //Tag for button = position in list
                    item.butt.setVisibility(View.VISIBLE);                //Display this button
                    // LOAD shows two buttons (load and play sample), each tagged with the
                    // position, and hides the remove button.
                    if (listItem.stat == LOAD) {                          //Tts engines settings
                        item.draw.setBackgroundResource(R.drawable.ic_load);
                        item.draw2.setBackgroundResource(R.drawable.ic_play);
                        item.butt2.setVisibility(View.VISIBLE);
                        item.butt.setContentDescription(getString(R.string.butt_add) + listItem.name);
                        item.butt2.setContentDescription(listItem.name + getString(R.string.butt_check));
                        item.butt3.setVisibility(View.GONE);
                        item.butt2.setTag(pos);
                    } else if (listItem.stat == NEXT) {                   //Tts button
                        item.draw.setBackgroundResource(R.drawable.ic_next);
                        item.draw.setContentDescription(getString(R.string.butt_check));
                        item.butt2.setVisibility(View.GONE);
                        item.butt3.setVisibility(View.GONE);
                    } else {
                        item.draw.setBackgroundResource(R.drawable.ic_play);
                        item.butt2.setVisibility(View.GONE);
                        item.butt3.setVisibility(View.VISIBLE);
                        item.draw3.setBackgroundResource(R.drawable.ic_remove);
                        item.draw3.getBackground().setColorFilter(mAccent, PorterDuff.Mode.SRC_ATOP);
                        item.butt3.setTag(pos);
                        item.butt.setContentDescription(getString(R.string.app_tellme) + listItem.name);
                        item.butt3.setContentDescription(getString(R.string.butt_remove) + listItem.name);
                        if (listItem.stat == 5) {                          //Hide remove button
                            item.butt3.setVisibility(View.GONE);
                            item.draw3.setVisibility(View.GONE);
                        }
                    }
                    item.draw.getBackground().setColorFilter(mAccent, PorterDuff.Mode.SRC_ATOP);
                }
                item.text.setText(listItem.name);                        //Text for item
                // Stored under a key so onClick can tell a name click, which has a keyed tag, from
                // an icon button click, which has only a position tag.
                item.text.setTag(R.id.list_item_name, single ? item.radio : item.check);        //Tag for text view = check/radiobutton
                item.text.setContentDescription(listItem.name);
                mChanged = true;
            }

            @Override
            public int getCount() {
                return list.size();                               //List size
            }

            @Override
            public Object getItem(int pos) {
                return list.get(pos);                             //Return item
            }

            @Override
            public long getItemId(int pos) {
                return pos;                                       //Return current id
            }

            @Override
            public View getView(int pos, View v, ViewGroup parent) {
                DialogListItem item;
                if (v == null) {
                    // A new row gets its views looked up once in newView and kept as the tag; a
                    // recycled row reuses that holder, then both are rebound.
                    v = getLayoutInflater().inflate(R.layout.listitem_dialog, null);
                    item = newView(v);
                    v.setTag(item);
                } else {
                    item = (DialogListItem) v.getTag();
                }
                bindView(item, pos);
                return v;
            }

            //List item for dialog list
            public DialogListItem newView(View v) {
                // Listeners are attached once per created view, not per bind, so bindView only
                // updates state and tags.
                DialogListItem item = new DialogListItem();

                if (single) {                                 //Single select
                    item.radio = v.findViewById(R.id.list_item_radio);
                    item.radio.setVisibility(View.VISIBLE);
                    item.radio.setOnCheckedChangeListener(this);
                } else {                                      //Multiple select with check box
                    item.check = v.findViewById(R.id.list_item_check);
                    item.check.setVisibility(View.VISIBLE);
                    item.check.setOnCheckedChangeListener(this);
                }
                if (icon) {                                   //Additional buttons
                    item.draw = v.findViewById(R.id.list_item_draw);
                    item.draw2 = v.findViewById(R.id.list_item_draw2);
                    item.draw3 = v.findViewById(R.id.list_item_draw3);
                    item.butt = v.findViewById(R.id.list_item_butt);
                    item.butt2 = v.findViewById(R.id.list_item_butt_play);
                    item.butt3 = v.findViewById(R.id.list_item_butt_info);
                    item.butt.setOnClickListener(this);
                    item.butt2.setOnClickListener(this);
                    item.butt3.setOnClickListener(this);
                }
                item.text = v.findViewById(R.id.list_item_name);  //Text view name
                item.text.setTextColor(mRegular);                //Set color
                item.text.setOnClickListener(this);               //Click activity
                return item;
            }

            //Click Radio or Check button
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Set false during bindView, so the setChecked calls it makes are not treated as
                // user choices.
                if (!mChanged) return;                            //Do not change anything if false
                int pos = (Integer) button.getTag();              //Get position from tag
                if (onChange == null) {                          //If custom listener not defined
                    // Single select clears every item, then marks only pos and redraws, so
                    // recycled radio buttons show the single choice.
                    if (single) {
                        for (DialogListItem item : list)        //Uncheck all other items
                            if (item.radio != button)
                                item.checked = false;
                        list.get(pos).checked = true;
                        notifyDataSetChanged();
                    } else list.get(pos).checked = checked;     //Check/uncheck check box
                } else onChange.onCheckedChanged(button, checked);
            }

            //Click on view
            @Override
            public void onClick(View v) {                        //Click on view
                // Only the name text carries this keyed tag; icon buttons return null here and
                // take the position branch.
                CompoundButton button = (CompoundButton) v.getTag(R.id.list_item_name);
                if (button != null) {                            //Text clicked, toggle its button
                    // A disabled radio ignores name clicks too, matching its own enabled state.
                    if (button.isEnabled()) {
                        button.setChecked(!button.isChecked());
                    }
                } else {
                    int pos = (Integer) v.getTag();              //Get position from tag
                    DialogListItem itemData = list.get(pos);     //Take item
                    // View.findViewById returns the view itself when its id matches, so this tests
                    // whether v is the play button.
                    if (v == v.findViewById(R.id.list_item_butt_play)) {    //Play voice sample
                        Alarm alarm = new Alarm();
                        alarm.voiceData = itemData.data;
                        // The sample speaks both the hour and the minutes; the edited alarm is left
                        // as it is.
                        alarm.voiceHour = true;
                        alarm.voiceMin = true;
                        alarm.voiceAmPm = Alarm.voiceAmPm;
                        alarm.voicePause = Alarm.voicePause;
                        // The sample alarm copies only AM/PM and pause from the edited alarm; 30
                        // is passed to Play as given.
                        play = new Play(alarm, 30);
                        play.start();
                    } else if (v == v.findViewById(R.id.list_item_butt_info)) { //Open app details settings
                        // For example, data "x" opens the details screen of calbero.beep.x; if
                        // that screen cannot be opened, the general applications list is shown
                        // instead.
                        String pack = "calbero.beep." + itemData.data;
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + pack));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                        }
                    } else {
                        // Items below MELODY close the dialog first and act 200 ms later on the
                        // row view. A LOAD item passes its package to App.Pack:
                        // "com.google.android.tts" stays unchanged, and any other data is prefixed
                        // with "calbero.beep.". Other items call the caller's onClick with the
                        // clicked view.
                        if (itemData.stat < MELODY) {     //Delayed action after closing dialog
                            v.postDelayed(() -> {
                                if (itemData.stat == LOAD)
                                    App.Pack(itemData.data.compareTo("com.google.android.tts") == 0 ?
                                            itemData.data : "calbero.beep." + itemData.data);
                                else onClick.onClick(v);       //Custom click listener
                            }, 200);
                            Dialog.this.dismiss();            //Close dialog
                            return;
                        }
                        Alarm alarm = new Alarm();
                        // If reading the edited alarm's volume throws, the sample keeps the new
                        // Alarm's own volume values.
                        try {
                            alarm.volumeSystem = Alarm.volumeSystem;
                            alarm.volumeChannel = Alarm.volumeChannel;
                            alarm.volumeLevel = Alarm.volumeLevel;
                        } catch (Throwable ignored) {
                        }
                        alarm.melodyData = itemData.data;
                        // MELODY plays the item's melody with the edited alarm's voice; other
                        // stats take a voice path, where VOICE uses the item's data as the voice.
                        if (itemData.stat == MELODY) {
                            alarm.voiceData = Alarm.voiceData;
                            alarm.melodyPause = Alarm.melodyPause;
                            play = new Play(alarm, 2);
                        } else {
                            alarm.voiceAmPm = Alarm.voiceAmPm;
                            alarm.voicePause = Alarm.voicePause;
                            if (itemData.stat == VOICE) alarm.voiceData = itemData.data;
                            else {
                                alarm.voiceData = "com.google.android.tts";     //Default tts engine
                                alarm.androidName = itemData.name;
                                play = new Play(alarm, itemData.stat);
                            }
                            play = new Play(alarm, 3);
                        }
                        // Play is kept in the play field so code holding the adapter can reach the
                        // running sample.
                        play.start();
                    }
                }
            }
        }
    }

    //Item of dialog list
    public static class DialogListItem {

        public boolean checked;
        public boolean enabled = true;
        /**
         * 0 means no icon buttons; LOAD, NEXT, MELODY, VOICE and 5 pick the button set in bindView
         * and the action in onClick.
         */
        public int stat = 0;
        /**
         * name is shown and read aloud; data is passed to playback or used to build a package
         * name, depending on stat.
         */
        public String name, data;
        public RadioButton radio;
        public CheckBox check;
        public TextView text;
        public ImageView draw, draw2, draw3;
        public RelativeLayout butt, butt2, butt3;

        public DialogListItem() {
        }

        /**
         * For plain choice lists where only the initial check state matters.
         */
        public DialogListItem(String name, boolean check) {
            this.name = name;
            this.checked = check;
        }

        /**
         * For entries whose data drives playback or package actions; they start unchecked.
         */
        public DialogListItem(String name, String data) {
            this.name = name;
            this.data = data;
        }
    }

    private static class ListItem {
        public TextView name, note, days, start, stop;
        public CheckBox check;
        public RelativeLayout back;
    }
}
