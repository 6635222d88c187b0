/*
 * Static lookup tables for the listening screens, kept as parallel arrays matched by index:
 * language display names with their codes, duration filter values with labels, and playback speeds
 * with labels, plus a list of video resolution names. Two helpers complete it: one picks a random
 * exercise question type, and one turns an org.json array into a String array.
 */
package com.ralvenor.toeicvocabulary.listening;

import com.ralvenor.toeicvocabulary.listening.fragment.ExerciseFragment;

import java.util.Random;

import org.json.JSONArray;

public class ListeningConstants {

    /**
     * Holds 115 names in the same order as languageCodes, so a name and its code share an index.
     * For example, index 27 is "English" in this array and "en" in languageCodes. Adding or
     * removing an entry in one array without the other shifts every later pair.
     */
    public static final String[] languageNames =
            {"Afrikaans", "Albanian", "Algerian Arabic", "Amharic", "Arabic", "Armenian", "Assamese", "Asturian", "Azerbaijani", "Basque", "Belarusian", "Bengali",
                    "Bislama", "Bosnian", "Bulgarian", "Burmese", "Catalan", "Cebuano", "Chinese, Simplified", "Chinese, Traditional", "Chinese, Yue", "Creole, Haitian",
                    "Croatian", "Czech", "Danish", "Dutch", "Dzongkha", "English", "Esperanto", "Estonian", "Faroese", "Filipino", "Finnish", "French",
                    "French (Canada)", "Galician", "Georgian", "German", "Greek", "Gujarati", "Hakha Chin", "Hausa", "Hebrew", "Hindi", "Hungarian", "Hupa",
                    "Icelandic", "Igbo", "Indonesian", "Ingush", "Irish", "Italian", "Japanese", "Kannada", "Kazakh", "Khmer", "Klingon", "Korean",
                    "Kurdish", "Kyrgyz", "Lao", "Latgalian", "Latin", "Latvian", "Lithuanian", "Luxembourgish", "Macedo", "Macedonian",
                    "Malagasy", "Malay", "Malayalam", "Maltese", "Marathi", "Mauritian Creole", "Mongolian", "Montenegrin", "Nepali", "Norwegian Bokmal",
                    "Norwegian Nynorsk", "Occitan", "Pashto", "Persian", "Polish", "Portuguese", "Portuguese, Brazilian", "Punjabi", "Romanian", "Russian",
                    "Rusyn", "Sardinian", "Serbian", "Serbo-Croatian", "Silesian", "Sinhala", "Slovak", "Slovenian", "Somali", "Spanish", "Swahili",
                    "Swedish", "Swedish Chef", "Tagalog", "Tajik", "Tamil", "Tatar", "Telugu", "Thai", "Tibetan", "Turkish", "Turkmen", "Ukrainian",
                    "Urdu", "Uyghur", "Uzbek", "Vietnamese"};

    /**
     * Codes are not all two letters. Some carry a region or variant suffix, such as "zh-cn" or
     * "pt-br", so callers must treat them as whole strings rather than fixed-width values.
     */
    public static final String[] languageCodes =
            {"af", "sq", "arq", "am", "ar", "hy", "as", "ast", "az", "eu",
                    "be", "bn", "bi", "bs", "bg", "my", "ca", "ceb", "zh-cn", "zh-tw",
                    "zh", "ht", "hr", "cs", "da", "nl", "dz", "en", "eo", "et",
                    "fo", "fil", "fi", "fr", "fr-ca", "gl", "ka", "de", "el", "gu",
                    "cnh", "ha", "he", "hi", "hu", "hup", "is", "ig", "id", "inh",
                    "ga", "it", "ja", "kn", "kk", "km", "tlh", "ko", "ku", "ky",
                    "lo", "ltg", "la", "lv", "lt", "lb", "rup", "mk", "mg", "ms",
                    "ml", "mt", "mr", "mfe", "mn", "srp", "ne", "nb", "nn", "oc",
                    "ps", "fa", "pl", "pt", "pt-br", "pa", "ro", "ru", "ry", "sc",
                    "sr", "sh", "szl", "si", "sk", "sl", "so", "es", "sw", "sv",
                    "art-x-bork", "tl", "tg", "ta", "tt", "te", "th", "bo", "tr", "tk",
                    "uk", "ur", "ug", "uz", "vi"
            };

    /**
     * Index-matched with durationLabels. The empty string at index 0 stands for no duration filter
     * ("All"), and "18%2B" is the percent-encoded form of "18+", ready to go into a URL query.
     */
    public static final String[] durationFilters = {"", "0-6", "6-12", "12-18", "18%2B"};

    public static final String[] durationLabels = { "All", "0-6 minutes", "6-12 minutes", "12-18 minutes", "18+ minutes" } ;

    /**
     * Index-matched with playbackSpeedLabels, so index 2 gives 1.0f and "1.0x". Both arrays hold
     * seven entries.
     */
    public static final Float[] playbackSpeeds = { 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f } ;

    public static final String[] playbackSpeedLabels = { "0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x" } ;

    public static final String[] videoResolutions = { "360p", "480p", "720p", "1080p" };

    /**
     * nextInt(4) yields 0 to 3, one per question type, each with probability 1/4. A new Random is
     * made on every call.
     */
    public static ExerciseFragment.QuestionType pickRandomType(int count) {
        Random rnd = new Random();
        int type = rnd.nextInt(4);
        switch (type) {
            case 0:
                return ExerciseFragment.QuestionType.AUDIO_DEFINITION_TYPE;
            case 1 :
                return ExerciseFragment.QuestionType.AUDIO_ITEM_TYPE;
            case 2 :
                return ExerciseFragment.QuestionType.WORD_DEFINITION_ITEM_TYPE;
            case 3 :
                return ExerciseFragment.QuestionType.WORD_ITEM_DEFINITION_TYPE;
            default :
                return ExerciseFragment.QuestionType.AUDIO_DEFINITION_TYPE;
        }

    }

    /**
     * Returns null for a null array and otherwise an array of the same length. optString converts
     * non-string elements to text, so [5, "a"] becomes {"5", "a"}.
     */
    static public String[] toStringArray(JSONArray array) {
        if(array==null)
            return null;
        String[] arr=new String[array.length()];
        for(int i=0; i<arr.length; i++) {
            arr[i]=array.optString(i);
        }
        return arr;
    }
}
