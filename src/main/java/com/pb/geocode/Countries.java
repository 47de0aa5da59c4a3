/*
 * Holds a set of CountryNames; the getter hands back the very set the setter stored, with no copy
 * made here.
 */
package com.pb.geocode;

import com.geocoding.country.CountryNames;

import java.util.Set;

public class Countries
{

    Set<CountryNames> countries;

    public Set<CountryNames> getCountries()
    {
        return countries;
    }

    public void setCountries(Set<CountryNames> countries)
    {
        this.countries = countries;
    }

}
