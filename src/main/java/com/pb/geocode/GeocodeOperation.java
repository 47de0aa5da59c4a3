/*
 * Describes one operation: its name, required and optional input parameters, output parameters and
 * levels of support. Each list starts empty and is replaced whole through its setter, which keeps
 * the caller's list itself, so later changes by the caller show here. toString renders the name
 * and the three parameter lists as labelled sections, one element per line, using
 * GeocodeUtils.appendNewline as the separator; levels of support are left out of that text.
 */
package com.pb.geocode;

import com.mapinfo.geocode.api.InputParam;
import com.mapinfo.geocode.api.Operation;
import com.mapinfo.geocode.api.OutputParam;
import com.mapinfo.geocode.api.SupportLevelDescriptor;
import com.pb.geocode.util.GeocodeUtils;

import java.util.ArrayList;
import java.util.List;

public class GeocodeOperation implements Operation
{
    /**
     * Stays null until setName is called, in which case toString prints "null" after the label.
     */
    private String m_opName = null;
    /**
     * The lists start empty rather than null so toString can loop over them before any setter
     * runs; passing null to a setter makes toString throw NullPointerException.
     */
    private List<InputParam> m_requiredInput = new ArrayList<InputParam>();
    private List<InputParam> m_optionalInput = new ArrayList<InputParam>();
    private List<OutputParam> m_output = new ArrayList<OutputParam>();
    private List<SupportLevelDescriptor> m_levelsOfSupport = new ArrayList<SupportLevelDescriptor>();

    public String getName()
    {
        return m_opName;
    }

    public void setName(String opName)
    {
        m_opName = opName;
    }

    @Override
    public List<InputParam> getRequiredInput()
    {
        return m_requiredInput;
    }

    @Override
    public void setRequiredInput(List<InputParam> params)
    {
        m_requiredInput = params;
    }

    @Override
    public List<InputParam> getOptionalInput()
    {
        return m_optionalInput;
    }

    @Override
    public void setOptionalInput(List<InputParam> params)
    {
        m_optionalInput = params;
    }

    @Override
    public List<OutputParam> getOutput()
    {
        return m_output;
    }

    @Override
    public void setOutput(List<OutputParam> params)
    {
        m_output = params;
    }

    @Override
    public List<SupportLevelDescriptor> getLevelsOfSupport()
    {
        return m_levelsOfSupport;
    }

    @Override
    public void setLevelsOfSupport(List<SupportLevelDescriptor> levelsOfSupport)
    {
        m_levelsOfSupport = levelsOfSupport;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Operation name: ").append(m_opName);
        GeocodeUtils.appendNewline(sb);

        sb.append("Required input: ");
        GeocodeUtils.appendNewline(sb);
        // Each parameter is written with its own toString, one per line; an empty list leaves only
        // the heading line.
        for(InputParam in : m_requiredInput)
        {
            sb.append(in);
            GeocodeUtils.appendNewline(sb);
        }

        sb.append("Optional input: ");
        GeocodeUtils.appendNewline(sb);
        for(InputParam in : m_optionalInput)
        {
            sb.append(in);
            GeocodeUtils.appendNewline(sb);
        }

        sb.append("Output: ");
        GeocodeUtils.appendNewline(sb);
        for(OutputParam in : m_output)
        {
            sb.append(in);
            GeocodeUtils.appendNewline(sb);
        }

        return sb.toString();
    }
}
