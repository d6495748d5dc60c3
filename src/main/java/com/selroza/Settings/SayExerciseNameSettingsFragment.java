/*
 * Shows the say-exercise-name settings page and fills its voice language list from the device
 * text-to-speech engine. onCreatePreferences inflates the XML and wires the switch and the
 * language list to onPreferenceChange. It wires the engine-settings entry to onPreferenceClick and
 * registers a result launcher. Each onResume starts a fresh TextToSpeech engine, and the engine's
 * asynchronous init callback builds the language entries and the summary. The switch is gated by
 * the pro check in the same way as on the music page.
 */
package com.selroza.Settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selroza.R;
import com.selroza.general.MyApplication;

import app.settings2.SettingsFragment;

import app.util2.AppUtils;
import app.util2.LocaleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import common.CollectionUtils;

public class SayExerciseNameSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Engine created by loadVoiceLanguages. It is kept so that it can be shut down on the next
     * resume and in onDestroy.
     */
    private TextToSpeech tts;
    SwitchPreference sayExerciseNamePreference;
    /**
     * Static and shared by all instances. Each onCreatePreferences replaces it with the newest
     * registration.
     */
    private static ActivityResultLauncher resultLauncher;

    /**
     * The TextToSpeech constructor returns at once and onInit runs later. The list preference is
     * therefore filled only after the engine reports its status. On any status other than SUCCESS,
     * the entries stay as the XML defines them.
     */
    private void loadVoiceLanguages() {

        // Release the engine from a previous resume before creating a new one
        if (tts != null) {
            tts.shutdown();
        }

        tts = new TextToSpeech(MyApplication.getAppContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {

                    ArrayList<Locale> voiceLanguagesLocales = new ArrayList<>();
                    List<LocaleItem> voiceLanguages = new ArrayList<>();
                    String currentVoiceName = null;

                    Locale userlocale = Locale.getDefault();

                    // A null result or an engine error throws here. Either one is logged and
                    // leaves the locale list empty, so only the default entry is offered.
                    try {
                        for (Locale l : tts.getAvailableLanguages()) {
                            voiceLanguagesLocales.add(l);
                        }
                    } catch (Exception e) {
                        Log.d("getAvailableLanguages", e.toString());
                    }

                    // Display names in the user's locale are gathered first, so that each locale
                    // can be checked against all the others for a shared name.
                    List<String> displayLanguages = new ArrayList<>();
                    for (Locale locale : voiceLanguagesLocales) {
                        displayLanguages.add(locale.getDisplayLanguage(userlocale));
                    }

                    for (Locale locale : voiceLanguagesLocales) {
                        LocaleItem voiceLanguage = new LocaleItem(locale, userlocale);
                        // Suppose two locales share a display language, for example en_US and
                        // en_GB both shown as English. The frequency is then 2, and each of them
                        // gets updateCountry(userlocale). A language offered by only one locale
                        // keeps its plain item.
                        if(Collections.frequency(displayLanguages, locale.getDisplayLanguage(userlocale)) > 1){
                            voiceLanguage.updateCountry(userlocale);
                        }
                        voiceLanguages.add(voiceLanguage);
                    }

                    // Sorted with LocaleItem.nameComparator, so the dialog lists languages in name
                    // order. The empty check skips sorting when the engine offered nothing.
                    if(!CollectionUtils.isEmpty(voiceLanguages)){
                        Collections.sort(voiceLanguages, LocaleItem.nameComparator);
                    }

                    Locale defaultVoiceLocale = null;
                    // getDefaultVoice may give null, and calling getLocale on it then throws. The
                    // exception is logged, and the default entry gets no voice name.
                    try{
                        defaultVoiceLocale = tts.getDefaultVoice().getLocale();
                    }catch (Exception e){
                        Log.d("getDefaultVoice", e.toString());
                    }
                    if(defaultVoiceLocale != null) {
                        LocaleItem voiceLanguage = new LocaleItem(defaultVoiceLocale, userlocale);
                        // contains and indexOf rely on LocaleItem equality. The default voice is
                        // named only when it matches one of the listed items.
                        if(voiceLanguages.contains(voiceLanguage)){
                            currentVoiceName = voiceLanguages.get(voiceLanguages.indexOf(voiceLanguage)).getDisplayName();
                        }
                    }

                    // Row 0 holds the stored values and row 1 the labels shown. Both rows are one
                    // slot longer than the language list, so index 0 is the default choice. With
                    // three languages, each row has length 4 and the loop fills indices 1 to 3
                    // with language tags and display names.
                    CharSequence[][] entryValues = new CharSequence[2][voiceLanguages.size() + 1];
                    entryValues[0][0] = MyApplication.getAppContext().getResources().getString(R.string.preferences_voice_language_default);
                    if(currentVoiceName != null) {
                        // The label is the default title, a dash and the matched voice name. When
                        // nothing was matched it is the bare title.
                        entryValues[1][0] = MyApplication.getAppContext().getResources().getString(R.string.preferences_voice_language_default_title) + " - " +currentVoiceName;
                    }else{
                        entryValues[1][0] = MyApplication.getAppContext().getResources().getString(R.string.preferences_voice_language_default_title);
                    }
                    int i = 1;
                    for (LocaleItem voiceLanguage : voiceLanguages) {
                        entryValues[0][i] = voiceLanguage.getLanguageTag();
                        entryValues[1][i] = voiceLanguage.getDisplayName();
                        i++;
                    }

                    ListPreference listPreferenceVoiceLanguage =(ListPreference)getPreferenceScreen().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_voice_language));
                    listPreferenceVoiceLanguage.setEntryValues(entryValues[0]);
                    listPreferenceVoiceLanguage.setEntries(entryValues[1]);
                    // getEntry matches the stored value against the labels just set, so the
                    // summary shows the current choice once the list is filled.
                    listPreferenceVoiceLanguage.setSummary(listPreferenceVoiceLanguage.getEntry());
                }
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The switch, the voice language list and the engine-settings link are each found by their
        // key string and wired to this fragment's listeners.
        setPreferencesFromResource(R.xml.say_exercise_name_preferences, rootKey);

        sayExerciseNamePreference =(SwitchPreference)getPreferenceScreen().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_say_exercise_name));
        sayExerciseNamePreference.setOnPreferenceChangeListener(this);
        sayExerciseNamePreference.setTitle(MyApplication.getAppContext().getResources().getString(R.string.preferences_say_exercise_name_title));

        ListPreference listPreferenceVoiceLanguage =(ListPreference)getPreferenceScreen().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_voice_language));
        listPreferenceVoiceLanguage.setOnPreferenceChangeListener(this);

        PreferenceScreen linkTTSSettingsPreference =(PreferenceScreen)getPreferenceScreen().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_tts_settings_link));
        linkTTSSettingsPreference.setOnPreferenceClickListener(this);

        // Same result handling as the music page: a result code of 10 checks the switch, and any
        // other code leaves it alone.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                    @Override
                    public void onActivityResult(androidx.activity.result.ActivityResult result) {
                        // Here, no request code
                        int code = result.getResultCode();
                        if (code == 10) {
                            if(sayExerciseNamePreference != null)
                                sayExerciseNamePreference.setChecked(true);
                        }
                    }
                });
    }

    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        super.setDividerHeight(0);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        String key = preference.getKey();

        if(key.equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_voice_language))){
            ListPreference listPreference = (ListPreference)preference;
            // The summary follows the chosen value. findIndexOfValue gives the value's position,
            // so the tag at index 2 shows entries[2] as the summary.
            final int prefIndex = listPreference.findIndexOfValue((String)newValue);
            listPreference.setSummary(listPreference.getEntries()[prefIndex]);
        }else if(preference.getKey().equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_say_exercise_name))){
            // Pro users are accepted at once. Otherwise checkProOrPurchase decides, and it gets
            // the launcher so a later result can check the switch. A false return rejects the
            // toggle.
            if (AppUtils.isProUser(MyApplication.getAppContext()))
                return true;
            return SettingsFragment.checkProOrPurchase(MyApplication.getAppContext().getResources().getString(R.string.preferences_say_exercise_name), resultLauncher);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        if(preference.getKey().equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_tts_settings_link))){
            try {
                Intent ttsSettingsIntent = new Intent();
                // Opens the system text-to-speech settings through its action string.
                // REORDER_TO_FRONT brings an existing instance of that screen forward instead of
                // stacking a new one. Any failure to start it, such as no activity handling the
                // action, is recorded to Crashlytics instead of crashing the page.
                ttsSettingsIntent.setAction("com.android.settings.TTS_SETTINGS");
                ttsSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(ttsSettingsIntent);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

        // Every click is reported as handled, including keys this method does not act on.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the engine from the last resume when the fragment goes away.
        if (tts != null) {
            tts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(AppUtils.getString(R.string.preferences_say_exercise_name_title) + AppUtils.proSuffix());
        // Runs on every resume, so the list also picks up changes made in the engine settings
        // opened by onPreferenceClick.
        loadVoiceLanguages();
    }
}
