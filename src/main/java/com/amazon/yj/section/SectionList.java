/*
 * Splits a stream of NoteLinks into sections. A SEC_CONTAINER link starts a new section and is not
 * stored itself; every other link is appended to the current section. For each section, the
 * positions of its NOTE_CONTAINER links are recorded in parallel. Both outer lists always have the
 * same length and start with one section for links before any SEC_CONTAINER.
 */
package com.amazon.yj.section;

import com.amazon.yj.footnote.constants.FootnoteConstants.ContainerType;
import com.amazon.yj.o.notes.NoteLink;

import java.util.ArrayList;

public class SectionList
{
    private final ArrayList<ArrayList<NoteLink>> sections;
    private ArrayList<NoteLink> currentSection;
    private ArrayList<Integer> currentNoteIndices;
    private final ArrayList<ArrayList<Integer>> noteIndexSections;

    public SectionList()
    {
        sections = new ArrayList<ArrayList<NoteLink>>();
        currentSection = new ArrayList<NoteLink>();
        currentNoteIndices = new ArrayList<Integer>();
        sections.add(currentSection);
        noteIndexSections = new ArrayList<ArrayList<Integer>>();
        noteIndexSections.add(currentNoteIndices);

    }

    public void add(NoteLink link)
    {
        if (link.getType() == ContainerType.SEC_CONTAINER)
        {
            currentSection = new ArrayList<NoteLink>();
            currentNoteIndices = new ArrayList<Integer>();
            sections.add(currentSection);
            noteIndexSections.add(currentNoteIndices);
        }
        else
        {
            currentSection.add(link);
            if (link.getType() == ContainerType.NOTE_CONTAINER)
            {
                // Records the position within the current section; links [A, note, B, note] record
                // 1 and 3.
                currentNoteIndices.add(currentSection.size() - 1);
            }
        }
    }


    /**
     * Returns the live lists, so later add calls show up in what callers hold.
     */
    public ArrayList<ArrayList<NoteLink>> getSections()
    {
        return sections;
    }

    public ArrayList<ArrayList<Integer>> getNoteIndices()
    {
        return noteIndexSections;
    }

}
