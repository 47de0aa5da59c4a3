/*
 * Holds a set of CharsetCountries entries, which the getter returns as the same object the setter
 * stored.
 */
package com.pb.geocode;

import java.util.Set;

/**
 * bean
 *
 */
public class CharacterSets
{
    Set<CharsetCountries> charsets;

    public Set<CharsetCountries> getCharsets()
    {
        return charsets;
    }

    public void setCharsets(Set<CharsetCountries> charsets)
    {
        this.charsets = charsets;
    }

}
