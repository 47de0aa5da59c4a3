/*
 * Value holder pairing a name with a list of country codes. equals and hashCode both use the two
 * fields through Objects, so instances with null fields compare equal, and the list's own equality
 * makes the comparison depend on order. The list is stored and returned as given.
 */
package com.pb.geocode;

import java.util.List;
import java.util.Objects;

/**
 * bean: a character set and the ISO3 codes of the countries that use it
 *
 */
public class CharsetCountries
{
    String name;
    List<String> countries;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<String> getCountries()
    {
        return countries;
    }

    public void setCountries(List<String> countries)
    {
        this.countries = countries;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof CharsetCountries))
        {
            return false;
        }
        CharsetCountries other = (CharsetCountries) o;
        return Objects.equals(name, other.name) && Objects.equals(countries, other.countries);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, countries);
    }

}
