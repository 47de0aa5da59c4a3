/*
 * Collects name-to-code pairs in a HashMap that callers fill through addDictionaryLanguage and
 * read back, live and mutable, through the getter.
 */
package com.pb.geocode;

import java.util.HashMap;
import java.util.Map;

public class DictionaryLanguage
{

    Map<String, String> dictionaryLanguage = new HashMap<String, String>();

    public void addDictionaryLanguage(String name, String code)
    {
        // A repeated name replaces its earlier code, since HashMap.put overwrites the entry.
        dictionaryLanguage.put(name, code);
    }

    public Map<String, String> getDictionaryLanguage()
    {
        return dictionaryLanguage;
    }


}
