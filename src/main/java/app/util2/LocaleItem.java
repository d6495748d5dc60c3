/*
 * Wraps a Locale with its language name, and optionally its country name, both in a given display
 * locale, for sorting and showing in a list. Equality goes by the Locale alone, so two items for
 * the same Locale are equal even when their names differ.
 */
package app.util2;

import java.util.Comparator;
import java.util.Locale;

public class LocaleItem {

    public Locale locale;
    public String languageName; // DisplayLanguage
    public String country; // DisplayCountry

    public LocaleItem(Locale locale, Locale displayLocale) {
        this.locale = locale;
        // Country is left null here and only updateCountry sets it, so getDisplayName shows just
        // the language until then.
        languageName = locale.getDisplayLanguage(displayLocale);
    }

    public boolean isSameLocale(LocaleItem localeItem) {
        if (locale.equals(localeItem.locale)) {
            return true;
        } else {
            return false;
        }
    }

    public void updateCountry(Locale displayLocale) {
        // An empty country name leaves the field as it was, so a locale without a region keeps the
        // bare language name.
        if (!locale.getDisplayCountry(displayLocale).isEmpty()) {
            country = locale.getDisplayCountry(displayLocale);
        }
    }

    /**
     * Sorts ascending by getDisplayName, ignoring case.
     */
    public static Comparator nameComparator = new Comparator(){

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByName((LocaleItem) obj1, (LocaleItem) obj2);
        }

        public int compareByName(LocaleItem obj1, LocaleItem obj2){
            return obj1.getDisplayName().compareToIgnoreCase(obj2.getDisplayName());//ascending order
        }
    };

    public String getLanguageTag() {
        return locale.toLanguageTag();
    }

    public String getDisplayName() {
        if (country != null) {
            // Language "English" with country "United States" gives "English (United States)".
            return languageName + " (" + country + ")";
        } else {
            return languageName;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LocaleItem) {
            return isSameLocale((LocaleItem) obj);
        } else {
            return false;
        }
    }
}
