/*
 * Holds the labels and "cannot be played" messages for embedded audio and video in nine languages,
 * keyed by language code. getLocalizedString picks a language's table and looks up one of four
 * keys in it. Any language code that is not present falls back to the English table.
 */
package com.amazon.adapter.html.style;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/***
 * Provides localization strings for media messages
 */
public class MediaMessages {
    /**
     * Built once at class load with double-brace initialization: each put runs inside an instance
     * initializer of an anonymous HashMap subclass. The outer map is wrapped unmodifiable, so put
     * or remove on it throws UnsupportedOperationException.
     */
    private static final Map<String, Map<String, String>> localizedStrings = Collections.unmodifiableMap(new HashMap<String, Map<String, String>>() {
        {
            // English is also the fallback table for unknown languages, so it must keep every key
            // that any caller looks up.
            put("en", new HashMap<String, String>() {  /* English */
                {
                    // AudioText and VideoText are short labels; the two UnsupportedTextMessage
                    // keys are full sentences for when playback is not possible on the device.
                    put("AudioText", "Audio file");
                    put("VideoText", "Video file");
                    put("AudioUnsupportedTextMessage", "This file can\u2019t be played on this device. To listen, open the book in Kindle on a Mac, tablet or mobile device.");
                    put("VideoUnsupportedTextMessage", "This file can\u2019t be played on this device. To watch, open the book in Kindle on a Mac, tablet or mobile device.");
                }
            });
            // Each language table carries the same four keys: AudioText, VideoText,
            // AudioUnsupportedTextMessage and VideoUnsupportedTextMessage.
            put("fr", new HashMap<String, String>() {  /* French */
                {
                    put("AudioText", "Fichier audio");
                    put("VideoText", "Fichier vid\u00e9o");
                    put("AudioUnsupportedTextMessage", "Ce fichier ne peut pas \u00eatre lu sur cet appareil. Pour l\u2019\u00e9couter, ouvrez le livre dans Kindle sur un Mac, une tablette ou un appareil mobile.");
                    put("VideoUnsupportedTextMessage", "Ce fichier ne peut pas \u00eatre lu sur cet appareil. Pour le regarder, ouvrez le livre dans Kindle sur un Mac, une tablette ou un appareil mobile.");
                }
            });
            // A new language needs a block like this one with all four keys; a key missing from a
            // known language returns null rather than the English text, because fallback happens
            // only per language.
            put("hi", new HashMap<String, String>() {  /* Hindi */
                {
                    put("AudioText", "\u0911\u0921\u093f\u092f\u094b \u092b\u093c\u093e\u0907\u0932");
                    put("VideoText", "\u0935\u0940\u0921\u093f\u092f\u094b \u092b\u093c\u093e\u0907\u0932");
                    put("AudioUnsupportedTextMessage", "\u0907\u0938 \u092b\u093c\u093e\u0907\u0932 \u0915\u094b \u0907\u0938 \u0921\u093f\u0935\u093e\u0907\u0938 \u092a\u0930 \u0928\u0939\u0940\u0902 \u091a\u0932\u093e\u092f\u093e \u091c\u093e \u0938\u0915\u0924\u093e. \u0907\u0938\u0947 \u0938\u0941\u0928\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f, Mac, \u091f\u0948\u092c\u0932\u0947\u091f \u092f\u093e \u092e\u094b\u092c\u093e\u0907\u0932 \u0921\u093f\u0935\u093e\u0907\u0938 \u092a\u0930 Kindle \u092e\u0947\u0902 \u0915\u093f\u0924\u093e\u092c \u0916\u094b\u0932\u0947\u0902.");
                    put("VideoUnsupportedTextMessage", "\u0907\u0938 \u092b\u093c\u093e\u0907\u0932 \u0915\u094b \u0907\u0938 \u0921\u093f\u0935\u093e\u0907\u0938 \u092a\u0930 \u0928\u0939\u0940\u0902 \u091a\u0932\u093e\u092f\u093e \u091c\u093e \u0938\u0915\u0924\u093e. \u0907\u0938\u0947 \u0926\u0947\u0916\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f, Mac, \u091f\u0948\u092c\u0932\u0947\u091f \u092f\u093e \u092e\u094b\u092c\u093e\u0907\u0932 \u0921\u093f\u0935\u093e\u0907\u0938 \u092a\u0930 Kindle \u092e\u0947\u0902 \u0915\u093f\u0924\u093e\u092c \u0916\u094b\u0932\u0947\u0902.");
                }
            });
            put("pt", new HashMap<String, String>() {  /* Portuguese */
                {
                    put("AudioText", "Ficheiro de \u00e1udio");
                    put("VideoText", "Ficheiro de v\u00eddeo");
                    put("AudioUnsupportedTextMessage", "Este ficheiro n\u00e3o pode ser reproduzido neste dispositivo. Para ouvir, abra o livro no Kindle num Mac, tablet ou dispositivo m\u00f3vel.");
                    put("VideoUnsupportedTextMessage", "Este ficheiro n\u00e3o pode ser reproduzido neste dispositivo. Para ver, abra o livro no Kindle num Mac, tablet ou dispositivo m\u00f3vel.");
                }
            });
            put("nl", new HashMap<String, String>() {  /* Dutch */
                {
                    put("AudioText", "Audiobestand");
                    put("VideoText", "Videobestand");
                    put("AudioUnsupportedTextMessage", "Dit bestand kan niet worden afgespeeld op dit apparaat. Open het boek in Kindle op een Mac, tablet of mobiel apparaat om het te beluisteren.");
                    put("VideoUnsupportedTextMessage", "Dit bestand kan niet worden afgespeeld op dit apparaat. Open het boek in Kindle op een Mac, tablet of mobiel apparaat om het te bekijken.");
                }
            });
            put("es", new HashMap<String, String>() {  /* Spanish */
                {
                    put("AudioText", "Archivo de audio");
                    put("VideoText", "Archivo de video");
                    put("AudioUnsupportedTextMessage", "Este archivo no se puede reproducir en este dispositivo. Para verlo, abre el libro en Kindle en un Mac, tableta o dispositivo m\u00f3vil.");
                    put("VideoUnsupportedTextMessage", "Este archivo no se puede reproducir en este dispositivo. Para verlo, abre el libro en Kindle en un Mac, una tableta o un dispositivo m\u00f3vil.");
                }
            });
            put("it", new HashMap<String, String>() {  /* Italian */
                {
                    put("AudioText", "File audio");
                    put("VideoText", "File video");
                    put("AudioUnsupportedTextMessage", "non \u00e8 possibile riprodurre il file su questo dispositivo. Per ascoltare l\u2019audio, apri il libro in Kindle su Mac, tablet o dispositivo mobile.");
                    put("VideoUnsupportedTextMessage", "non \u00e8 possibile riprodurre il file su questo dispositivo. Per guardare il video, apri il libro in Kindle su Mac, tablet o dispositivo mobile.");
                }
            });
            put("de", new HashMap<String, String>() {  /* German */
                {
                    put("AudioText", "Audiodatei");
                    put("VideoText", "Videodatei");
                    put("AudioUnsupportedTextMessage", "Diese Datei kann auf diesem Ger\u00e4t nicht abgespielt werden. \u00d6ffnen Sie das Buch in Kindle auf einem Mac, Tablet oder Mobilger\u00e4t, um es anzuh\u00f6ren.");
                    put("VideoUnsupportedTextMessage", "Diese Datei kann auf diesem Ger\u00e4t nicht abgespielt werden. \u00d6ffnen Sie das Buch in Kindle auf einem Mac, Tablet oder Mobilger\u00e4t, um es anzusehen.");
                }
            });
            put("sv", new HashMap<String, String>() {  /* Swedish */
                {
                    put("AudioText", "Ljudfil");
                    put("VideoText", "Videofil");
                    put("AudioUnsupportedTextMessage", "Du kan inte spela upp filen p\u00e5 den h\u00e4r enheten. Om du vill lyssna \u00f6ppnar du boken i Kindle p\u00e5 en Mac, surfplatta eller telefon.");
                    put("VideoUnsupportedTextMessage", "Du kan inte spela upp filen p\u00e5 den h\u00e4r enheten. Om du vill titta \u00f6ppnar du boken i Kindle p\u00e5 en Mac, surfplatta eller telefon.");
                }
            });
        }
    });

    /**
     * The language lookup is exact and case-sensitive: "en-US" or "FR" is not a key, so either
     * gets the English table. Example: ("de", "VideoText") returns the German label, and ("xx",
     * "AudioText") returns "Audio file".
     */
    public static String getLocalizedString(String language, String key) {
        Map<String, String> strings = localizedStrings.get(language);
        if (strings != null) {
            // For a known language an unknown key gives null; it is not retried in English.
            return strings.get(key);
        }
        else {
            // A null language also lands here, since HashMap.get(null) returns null when no null
            // key was put.
            return localizedStrings.get("en").get(key);
        }
    }
}
